/*
 * Gives each activity one blocking progress dialog: showProgress creates and shows one only when
 * none is held, and hideProgress dismisses it and drops the reference.
 */
package com.torsano.yj.storyteller.activies;

import androidx.fragment.app.FragmentActivity;

import com.torsano.yj.storyteller.LoadingDialog;

/**
 * Base for every activity: one progress dialog at a time, as BaseFragment has it.
 */
public abstract class BaseActivity extends FragmentActivity {

    private LoadingDialog m_dlgProgress = null;

    public void showProgress() {
        if( m_dlgProgress == null ) {
            m_dlgProgress = new LoadingDialog(this);
            // Neither back nor a touch outside closes it, so it stays until hideProgress is
            // called.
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
}
