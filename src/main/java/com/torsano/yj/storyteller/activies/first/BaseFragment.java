/*
 * Base for the fragments that FirstActivity hosts. It lets them run code against the host activity
 * and show one loading dialog. A subclass passes a listener to getAvailableActivity. If
 * getActivity() is null, the listener waits in aeListener until one of the onAttach overloads runs
 * it and clears it. Every listener receives the host cast to FirstActivity, so these fragments
 * assume that activity as their host.
 */
package com.torsano.yj.storyteller.activies.first;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.torsano.yj.storyteller.LoadingDialog;

public abstract class BaseFragment extends Fragment {

    /**
     * Null until onAttach sets it to the host activity. showProgress needs it set.
     */
    public Context mContext;

    public boolean bFragmentPause = true;
    /**
     * Holds at most one dialog. showProgress does nothing while this is set, and hideProgress
     * clears it only after dismissing a showing dialog.
     */
    private LoadingDialog m_dlgProgress = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    protected interface IActivityEnabledListener {
        void onActivityEnabled(FirstActivity ma);
    }

    /**
     * Only one deferred listener is kept. A second call made before attach overwrites the first,
     * and the first is never run.
     */
    protected IActivityEnabledListener aeListener;

    // Runs the listener now if attached, otherwise defers it until onAttach
    protected void getAvailableActivity(BaseFragment.IActivityEnabledListener aeListener) {
        if (getActivity() == null)
            this.aeListener = aeListener;
        else
            aeListener.onActivityEnabled((FirstActivity) getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = getActivity();
        if (aeListener != null) {
            // Clearing the field after the call means the listener runs once, even if both
            // onAttach overloads are called.
            aeListener.onActivityEnabled((FirstActivity) activity);
            aeListener = null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getActivity();

        if (aeListener != null) {
            aeListener.onActivityEnabled((FirstActivity) context);
            aeListener = null;
        }
    }

    /**
     * Must run after attach, because the dialog is built with mContext.
     */
    public void showProgress() {
        if( m_dlgProgress == null ) {
            m_dlgProgress = new LoadingDialog(mContext);
            m_dlgProgress.setCancelable(false);
            m_dlgProgress.setCanceledOnTouchOutside(false);
            m_dlgProgress.show();
        }
    }

    public void hideProgress() {
        if (m_dlgProgress != null && m_dlgProgress.isShowing()) {
            m_dlgProgress.dismiss();
            m_dlgProgress = null ;
        }
    }


    public boolean OnAppStarted() { return false; }
    public boolean OnBackPressed() { return false; }
}
