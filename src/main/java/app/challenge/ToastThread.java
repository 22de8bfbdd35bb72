/*
 * Runnable posted to the task activity's UI thread that shows a fixed message as a long toast.
 */
package app.challenge;

import android.widget.Toast;

import app.util.StringDecoder;

public class ToastThread extends Thread {

    public final ChallengeTask task;

    public ToastThread(ChallengeTask task) {

        super();

        this.task = task;
    }

    @Override
    public void run() {

        Toast.makeText(task.activity, StringDecoder.decode(3, ""), Toast.LENGTH_LONG).show();
    }
}
