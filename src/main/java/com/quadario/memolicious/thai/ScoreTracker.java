/*
 * Holds a quiz score as a list of scored items plus a streak and a position in a threshold list,
 * either fresh or rebuilt from a saved Bundle.
 */
package com.quadario.memolicious.thai;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

public final class ScoreTracker {
	public List<Integer> scoreSteps = Arrays.asList(1, 2, 3, 4, 5, 7, 9);
	public List<Integer> scoreThresholds = Arrays.asList(0, 5, 10, 15, 25,
			50, 100);
	public ListIterator<Integer> thresholdIterator;
	public int streak;
	public ArrayList<ScoreItem> scoreItems;

	public ScoreTracker() {
		// A fresh tracker starts with nextIndex 1, past the 0 threshold.
		thresholdIterator = scoreThresholds.listIterator();
		// skip first item
		thresholdIterator.next();
		scoreItems = new ArrayList<ScoreItem>();
	}

	public ScoreTracker(Bundle savedInstanceState) {
		scoreItems = savedInstanceState.getParcelableArrayList("scoreItems");
		streak = savedInstanceState.getInt("scoreCardStreak");
		int rebuiltIndex = savedInstanceState
				.getInt("streakItemIteratorNextIndex");
		// rebuild iterator up to the same position from saved state
		thresholdIterator = scoreThresholds.listIterator();
		// A missing index key reads as 0 and leaves the iterator at the start; a saved index above
		// 7 runs past the list and next throws NoSuchElementException.
		while (thresholdIterator.nextIndex() != rebuiltIndex) {
			thresholdIterator.next();
		}
	}

	public final int totalScore() {
		// An empty list scores 0, and items worth 2 and 3 give 5.
		int totalScore = 0;
		for (ScoreItem item : scoreItems) {
			totalScore += item.points;
		}
		return totalScore;
	}
}
