/*
 * Builds its single EditText in code and starts hidden, so the host must call showSearch to reveal
 * it. Typing goes straight to onQueryTextChange. The search key goes through submitQuery, which
 * decides from the listener's return value whether to close and clear. showSearch and closeSearch
 * keep visibility, focus and the soft keyboard in step, and isSearchOpen reads that visibility
 * back.
 */
package ir.evvovik.music.awatar.CoustomView;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Search box laid over the toolbar: hidden until showSearch, it hands the typed text to its
 * listener on every change and on the keyboard's search action, and closes itself when the
 * listener does not consume the submitted query.
 */
public class MaterialSearchView extends FrameLayout {

    private EditText searchText;
    private OnQueryTextListener onQueryTextListener;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchText = new EditText(context);
        searchText.setSingleLine(true);
        searchText.setHint("جستجو");
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(searchText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, not only the search action, submits, and returning true keeps
                // the default handling from running.
                submitQuery();
                return true;
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires for every edit, including the setText(null) in submitQuery, which reports
                // an empty string.
                if (onQueryTextListener != null) {
                    onQueryTextListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setVisibility(View.GONE);
    }

    private void submitQuery() {
        String query = searchText.getText().toString().trim();
        // A query that trims to empty is ignored and the box stays open; for example "  " trims to
        // length 0. Otherwise the box closes and clears when there is no listener or the listener
        // returns false, and stays as it is when the listener returns true.
        if (query.length() > 0 && (onQueryTextListener == null || !onQueryTextListener.onQueryTextSubmit(query))) {
            closeSearch();
            searchText.setText(null);
        }
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public boolean isSearchOpen() {
        return getVisibility() == View.VISIBLE;
    }

    public void showSearch() {
        setVisibility(View.VISIBLE);
        searchText.requestFocus();
        // Focus is requested first because showSoftInput acts on the focused view.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchText, 0);
    }

    public void closeSearch() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
        searchText.clearFocus();
        setVisibility(View.GONE);
    }

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }
}
