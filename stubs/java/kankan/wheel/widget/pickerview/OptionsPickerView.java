// Stand-in for the options picker the app had as kankan.wheel.widget.pickerview.OptionsPickerView (the
// Android-PickerView 2.x API, served by no registry). show() opens a list dialog of the options (each item's
// toString()); with linked second options, choosing one opens a second list of its sub-options. The chosen
// indexes go to the OnOptionsSelectListener. Cyclic scrolling has no meaning in a list and is ignored.
package kankan.wheel.widget.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final Context m_context;
    private ArrayList<T> m_options1;
    private ArrayList<ArrayList<T>> m_options2;
    private boolean m_cancelable = true;
    private int m_select1;
    private int m_select2;
    private OnOptionsSelectListener m_listener;

    public OptionsPickerView(Context context) {
        m_context = context;
    }

    public void setPicker(ArrayList<T> options1) {
        setPicker(options1, null, false);
    }

    public void setPicker(ArrayList<T> options1, ArrayList<ArrayList<T>> options2, boolean linkage) {
        m_options1 = options1;
        m_options2 = options2;
    }

    public void setCancelable(boolean cancelable) {
        m_cancelable = cancelable;
    }

    public void setCyclic(boolean cyclic) {
    }

    public void setSelectOptions(int option1, int option2) {
        m_select1 = option1;
        m_select2 = option2;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        m_listener = listener;
    }

    public void show() {
        showList(m_options1, m_select1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int option1) {
                dialog.dismiss();
                if (m_options2 == null) {
                    select(option1, 0);
                    return;
                }
                showList(m_options2.get(option1), option1 == m_select1 ? m_select2 : 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int option2) {
                                dialog.dismiss();
                                select(option1, option2);
                            }
                        });
            }
        });
    }

    private void showList(List<T> options, int checked, DialogInterface.OnClickListener onClick) {
        CharSequence[] items = new CharSequence[options.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = String.valueOf(options.get(i));
        }
        new AlertDialog.Builder(m_context).setSingleChoiceItems(items, checked, onClick)
                .setCancelable(m_cancelable).show();
    }

    private void select(int option1, int option2) {
        m_select1 = option1;
        m_select2 = option2;
        if (m_listener != null) {
            m_listener.onOptionsSelect(option1, option2, 0);
        }
    }
}
