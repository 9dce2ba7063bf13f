/*
 * Second screen. It collects an email address, checks it and stores it in GlobalVars.email before
 * asking the host to load the choose-impact screen. The keyboard's Next action and the story
 * button both call tellYourStory, which hides the keyboard and then validates. An empty or invalid
 * address shows a message in place of the field instead of advancing. Tapping the message brings
 * back the field and focuses it.
 */
package com.torsano.yj.storyteller.activies.first;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torsano.yj.storyteller.R;
import com.torsano.yj.storyteller.model.GlobalVars;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WelcomeFragment extends BaseFragment {

    EditText edtEmail ;
    TextView txtError ;
    Button btnStory ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root_View = inflater.inflate(R.layout.fragment_welcome, container, false) ;

        edtEmail = root_View.findViewById(R.id.edtEmail);
        txtError = root_View.findViewById(R.id.txtError);
        btnStory = root_View.findViewById(R.id.btnStory);

        edtEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_NEXT is handled here. Returning false for any other action
                // leaves it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    tellYourStory() ;
                    return true;
                }
                return false;
            }
        });

        btnStory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tellYourStory();
            }
        });
        txtError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeError();
            }
        });

        return root_View ;
    }

    private void tellYourStory(){

        // The keyboard is hidden before validation, so it closes whether the address passes or
        // fails.
        getAvailableActivity(new BaseFragment.IActivityEnabledListener() {
            @Override
            public void onActivityEnabled(FirstActivity ma) {
                InputMethodManager imm = (InputMethodManager) ma.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(ma.getWindow().getDecorView().getApplicationWindowToken(), 0);
            }
        });

        // The empty case is checked first so it gets its own message rather than the
        // invalid-address one.
        if(edtEmail.getText().toString().isEmpty()) {
            showError("Please enter your email") ;
            return;
        }else if(isValidEmail(edtEmail.getText().toString()) == false) {
            showError("Please enter a valid email") ;
            return;
        }

        // The pattern's anchors reject leading or trailing spaces, so the stored text is exactly
        // the address that passed the check.
        GlobalVars.email = edtEmail.getText().toString();
        gotoNextScreen() ;
    }

    // The error text replaces the email field until it is tapped
    private void showError(String msg){
        edtEmail.setVisibility(View.GONE);
        txtError.setVisibility(View.VISIBLE);
        txtError.setText(msg);
    }

    private void removeError(){
        edtEmail.setVisibility(View.VISIBLE);
        txtError.setVisibility(View.GONE);
        edtEmail.requestFocus();
    }

    private boolean isValidEmail(String target){

        String emailPattern = "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$";

        Pattern pattern = Pattern.compile(emailPattern);
        Matcher matcher = pattern.matcher(target);
        // With ^ and $ and no flags, find() must cover the whole input, except that $ also accepts
        // one trailing line terminator.
        return matcher.find();
    }

    private void gotoNextScreen(){
        getAvailableActivity(new BaseFragment.IActivityEnabledListener() {
            @Override
            public void onActivityEnabled(FirstActivity ma) {
                // Index 2 is ChooseImpactFragment, which FirstActivity loads in place of this
                // screen.
                ma.loadFragment(2);
            }
        });
    }
}
