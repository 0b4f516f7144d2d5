package com.qo.android.quickpoint.dialogs;

import android.view.View;

import com.qo.android.base.ResourceHelper;
import com.qo.android.quickpoint.Quickpoint;

import unnamed.InsertProgressTask;
import unnamed.InsertRunnable;
import unnamed.PresentationModel;
import unnamed.ProgressTask;

/**
 * OnClickListener for insertion buttons. Starts the insertion thread
 * and shows a progress dialog for it.
 */
public class QPInsertSlideDlg$GridItemListener
    implements View.OnClickListener
{
    /**
     * A null themeName means this listener belongs to the duplicate button.
     */
    public final QPInsertSlideDlg owner;
    public int position;
    public Quickpoint app;
    public PresentationModel presentation;
    public String themeName;
    public int slideIndex;
    public ProgressTask progressTask;
    public QPInsertSlideDlg$GridItemListener(QPInsertSlideDlg owner, Quickpoint app2, PresentationModel presentationModel, String themeName2, int idx)
    {
        this.owner = owner;
        app = app2;
        themeName = themeName2;
        slideIndex = idx;
        presentation = presentationModel;
    }

    @Override
    public void onClick(View v)
    {
        // The flag blocks a second insert. It is read and set on the click thread.
        if (!QPInsertSlideDlg.insertInProgress)
        {
            QPInsertSlideDlg.setInsertInProgress(true);
            InsertRunnable task = new InsertRunnable(this);
            // The thread is not started here; it is handed to the progress task.
            Thread thread = new Thread(task, "insert");
            progressTask = new InsertProgressTask(this, app, app.getString(ResourceHelper.getStringId("inserting_slide")), thread);
            progressTask.prepare();
            progressTask.setTitle(app.getString(ResourceHelper.getStringId("insert_slide")));
            progressTask.start();
        }
    }
}
