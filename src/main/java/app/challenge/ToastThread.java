package app.challenge;

import android.support.v7.app.AppCompatActivity;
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

        AppCompatActivity toastActivity = task.activity;
        String toastText = StringDecoder.decode(3, "");

        Toast.makeText(toastActivity, toastText, 1).show();
    }
}
