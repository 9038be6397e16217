/*
 * Content observer that, on every change notification, asks the client to refresh the id of the
 * stored type and name. With no client, it logs an error instead.
 */
package unnamed;

import android.database.ContentObserver;
import android.util.Log;

/**
 * 监听标识符(id)数据变化的observer
 */
public class IdentifierObserver extends ContentObserver {

    public IdentifierClient identifierClient;
    public int idType;
    public String idName;

    /**
     * 创建 IdentifierObserver 对象实例.
     */
    public IdentifierObserver(IdentifierClient identifierClient, int idType, String idName) {
        // With a null Handler, onChange runs on whatever thread delivers the notification rather
        // than being posted to a looper.
        super(null);
        this.identifierClient = identifierClient;
        this.idType = idType;
        this.idName = idName;
    }

    @Override
    public void onChange(boolean selfChange) {
        if(identifierClient != null){
            identifierClient.refreshId(idType, idName);
        } else {
            Log.e("VMS_IDLG_SDK_Observer", "mIdentifierIdClient is null");
        }
    }

}
