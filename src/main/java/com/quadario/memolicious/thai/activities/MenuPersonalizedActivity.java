/*
 * A menu of six personalized lessons, ids 19 to 24. One shared click listener maps each button to
 * its id and pauses the background music. It then asks LessonSettings for that lesson's questions.
 * With fewer than three it shows a message and stays on the menu; otherwise it starts
 * LessonActivity with the id under the same "gameButtons" key that the other menus use.
 */
package com.quadario.memolicious.thai.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quadario.memolicious.thai.BackgroundMusic;
import com.quadario.memolicious.thai.LessonSettings;
import com.quadario.memolicious.thai.R;

public class MenuPersonalizedActivity extends BaseActivity {

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_personalized);
        // The activity is kept in a local variable because inside the anonymous listener `this`
        // refers to the listener, not the activity.
        final MenuPersonalizedActivity activity = this;

        clickListener = new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(MenuPersonalizedActivity.this, LessonActivity.class);
                Bundle bundle = new Bundle();
                // Null means no case matched, and the null check below then skips the whole launch
                // step.
                Integer lessonId = null;

                switch (v.getId()) {
                    case R.id.ButtonPersonalizedVowels:
                        BackgroundMusic.pause();
                        lessonId = 24;
                        break;
                    case R.id.ButtonPersonalizedConsonantClasses:
                        BackgroundMusic.pause();
                        lessonId = 19;
                        break;
                    case R.id.ButtonPersonalizedInitialConsonants:
                        BackgroundMusic.pause();
                        lessonId = 20;
                        break;
                    case R.id.ButtonPersonalizedFinalConsonants:
                        BackgroundMusic.pause();
                        lessonId = 21;
                        break;
                    case R.id.ButtonPersonalizedNumbers:
                        BackgroundMusic.pause();
                        lessonId = 22;
                        break;
                    case R.id.ButtonPersonalizedNumbersPronunciation:
                        BackgroundMusic.pause();
                        lessonId = 23;
                        break;
                }

                if(null != lessonId) {
                    LessonSettings settings = new LessonSettings(lessonId);
                    // The loaded questions are used only for this count and are then discarded;
                    // LessonActivity gets just the id. For example, 2 loaded questions show the
                    // dialog and return, while 3 start the lesson.
                    if(settings.loadQuestions(activity).size() < 3) {
                        // The dialog is not cancelable, so only the positive button closes it; the
                        // button's handler is empty and the user stays on this menu.
                        new AlertDialog.Builder(activity).setMessage(
                                "There is no statistics yet on your weakest questions in this category, " +
                                        "come back later when you have run the regular lessons a few times")
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                }).show();
                        return;

                    }
                    bundle.putInt("gameButtons", lessonId);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }

            }

        };

        ((Button) findViewById(R.id.ButtonPersonalizedVowels)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.ButtonPersonalizedConsonantClasses)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.ButtonPersonalizedInitialConsonants)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.ButtonPersonalizedFinalConsonants)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.ButtonPersonalizedNumbers)).setOnClickListener(clickListener);
        ((Button) findViewById(R.id.ButtonPersonalizedNumbersPronunciation)).setOnClickListener(clickListener);
    }

}
