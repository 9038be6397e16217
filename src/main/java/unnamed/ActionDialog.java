/*
 * Shows a small centred dialog with three buttons (open, download, delete) and a floating
 * highlight that jumps to whichever button gains focus. Each click is handed to the listener
 * together with the current target object. Before the content is set, the layout is scaled against
 * a 1280x720 design size by ScreenAdapter. When the dialog appears, the highlight is placed on the
 * open button and that button takes focus.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.tv.ghost.GhostAct.GhostActClickListener;
import com.tv.ghost.R;
import com.tv.ghost.ui.common.SFButton;
import com.tv.ghost.ui.view.FocusView;

public class ActionDialog extends Dialog implements DialogInterface.OnShowListener {

    public SFButton openButton;
    public SFButton downloadButton;
    public SFButton deleteButton;
    public FocusView focusView;
    public ActionListener listener;
    /**
     * Passed unchanged as the second argument of every forwarded click; it is null if never
     * assigned.
     */
    public Object target;

    public View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only views that implement FocusRectProvider move the highlight; other views can gain
            // focus without it following.
            if (hasFocus && v instanceof FocusRectProvider) {
                FocusRectProvider p = (FocusRectProvider) v;
                focusView.moveTo(p.getFocusRect());
            }
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A null listener drops clicks silently; a non-null one is cast to
            // GhostActClickListener, so it must implement that type.
            if (listener != null) {
                ((GhostActClickListener) listener).onDialogClick(v, target);
            }
        }
    };

    public interface ActionListener {
    }

    public ActionDialog(Context context) {
        super(context, R.style.ActionDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        RelativeLayout root = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.action_dialog, null);
        openButton = root.findViewById(R.id.open);
        downloadButton = root.findViewById(R.id.now_download);
        deleteButton = root.findViewById(R.id.now_delete);
        focusView = root.findViewById(R.id.focus_view);
        focusView.setFocusDrawable(R.drawable.md_focuse_white_bg);
        openButton.setOnFocusChangeListener(focusListener);
        downloadButton.setOnFocusChangeListener(focusListener);
        deleteButton.setOnFocusChangeListener(focusListener);
        openButton.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);

        // The design size must be assigned before adapt, because adapt scales the root from this
        // 1280x720 reference.
        ScreenAdapter.getInstance(getContext()).designSize = ScaleFactory.create(1280, 720);
        ScreenAdapter.getInstance(getContext()).adapt(root);
        getWindow().setContentView(root);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window is 240x300 in design pixels, scaled by the same ratio as the layout.
        lp.width = ScreenAdapter.getInstance(getContext()).scaleWidth(240);
        lp.height = ScreenAdapter.getInstance(getContext()).scaleHeight(300);
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.CENTER);
        setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // setCurrentRect followed by moveTo with the same rect places the highlight directly on
        // the open button before it takes focus.
        focusView.setCurrentRect(ResourceUtil.getViewRect(openButton));
        focusView.moveTo(ResourceUtil.getViewRect(openButton));
        openButton.requestFocus();
    }

}
