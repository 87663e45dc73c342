/*
 * Wraps the three answer buttons of a LessonActivity, turning a click into onAnswer with the
 * answer string stored for that button. Callers set labels and answers as separate lists indexed
 * lo, mid, hi, and may hold the three removal animations for the buttons.
 */
package com.quadario.memolicious.thai;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;

import com.quadario.memolicious.thai.activities.LessonActivity;

import java.util.List;

public final class LessonButtons {
	LessonActivity activity;
	public Button hiButton, midButton, loButton;

	public String loAnswer, midAnswer, hiAnswer;

	public Animation removeLeftAnimation, removeDownAnimation,
			removeRightAnimation;

	public LessonButtons(LessonActivity activity) {
		this.activity = activity;
		hiButton = (Button) this.activity.findViewById(R.id.ButtonHI);
		hiButton.setOnClickListener(buttonClickListener);
		midButton = (Button) this.activity.findViewById(R.id.ButtonMID);
		midButton.setOnClickListener(buttonClickListener);
		loButton = (Button) this.activity.findViewById(R.id.ButtonLO);
		loButton.setOnClickListener(buttonClickListener);
	}

	/**
	 * Shared by all three buttons, this listener uses the view id to pick the answer, which is
	 * null until setAnswers has received at least three items.
	 */
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			switch (v.getId()) {
			case R.id.ButtonLO:
				activity.onAnswer(loAnswer);
				break;
			case R.id.ButtonMID:
				activity.onAnswer(midAnswer);
				break;
			case R.id.ButtonHI:
				activity.onAnswer(hiAnswer);
				break;
			default:
				break;
			}
		}
	};

	public final void setButtonLabels(List<String> labels) {
		// With fewer than three labels, buttons before the failing index keep their new text and
		// the rest keep the old. The buttons are shown either way.
		try {
			loButton.setText(labels.get(0));
			midButton.setText(labels.get(1));
			hiButton.setText(labels.get(2));
		} catch (Exception e) {
			// not enough labels for all the buttons
			Log.e("Learnr", "Not enough labels for buttons!");
		}
		showButtons();
	}

	public final void setAnswers(List<String> answers) {
		// Lists shorter than three are ignored, leaving the previous answers in place.
		if (answers.size() > 2) {
			loAnswer = answers.get(0);
			midAnswer = answers.get(1);
			hiAnswer = answers.get(2);
		}
	}

	public final void setButtonsEnabled(Boolean enabled) {
		hiButton.setEnabled(enabled);
		midButton.setEnabled(enabled);
		loButton.setEnabled(enabled);
	}

	public final void showButtons() {
		hiButton.setVisibility(View.VISIBLE);
		midButton.setVisibility(View.VISIBLE);
		loButton.setVisibility(View.VISIBLE);
	}
}
