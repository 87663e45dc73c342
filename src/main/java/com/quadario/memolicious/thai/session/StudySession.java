package com.quadario.memolicious.thai.session;

import android.os.Bundle;
import android.util.Log;

import com.quadario.memolicious.thai.Card;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Spaced-repetition session: cards move from startDeck into playingDeck so that about
 * startCharacters bucket-0 cards are in play at once.
 */
public final class StudySession {

    public int deckSize; //Length of the full deck, since playingDeck has fewer elements while learning.
    public ArrayList<Card> playingDeck; // This deck is used to run the online algo.
    public final ArrayList<Card> startDeck; //This deck is used to stock the playing deck at the beginning and during the session.
    public Integer currentTurn;
    public ListIterator<Card> deckIterator; //This is used to loop over the playingDeck deck and know where we are on playingDeck.
    public int startCharacters; //The number of unknown (bucket 0) we want in the playing deck at any given time.
    public int correctCount; //To count score
    public Integer[] bucketIntervals;

    /* use this constructor to go on from last session*/
    public StudySession(Bundle savedInstanceState, Integer[] bucketIntervals) {
        this.deckSize = savedInstanceState.getInt("deckSize");
        this.playingDeck = savedInstanceState.getParcelableArrayList("playingDeck");
        this.startDeck = savedInstanceState.getParcelableArrayList("startDeck");
        this.currentTurn = savedInstanceState.getInt("currentTurn");
        this.startCharacters = savedInstanceState.getInt("numberOfStartCharacters");
        this.uniqueAnswers = savedInstanceState.getStringArrayList("uniqueAnswers");
        correctCount = 0;
        int savedIndex = savedInstanceState.getInt("currentIteratorIndex");
        this.deckIterator = this.playingDeck.listIterator();
        // Moves a fresh iterator to the saved position. The saved index must lie in
        // 0..playingDeck.size(), or next() throws NoSuchElementException.
        while (deckIterator.nextIndex() != savedIndex) {
            this.deckIterator.next();
        }
        this.bucketIntervals = bucketIntervals;
        this.startCharacters = 5; // the saved value is replaced by the fixed default
    }

    /* use this constructor to create a new session with the array received as a parameter*/
    public StudySession(ArrayList<Card> cards, Integer[] bucketIntervals){
        deckSize = cards.size();
        // Shuffles the caller's list in place. startDeck is that same list, so cards later removed
        // from startDeck also leave the caller's list.
        Collections.shuffle(cards);
        this.startDeck = cards;
        currentTurn = 0;
        correctCount = 0;
        this.bucketIntervals = bucketIntervals;
        startCharacters = 5;
        playingDeck = new ArrayList<Card>(); //make it empyt since we will fill it progressively
        // Built from the full deck before any card moves, so wrong-answer buttons can show answers
        // of cards not yet in play.
        uniqueAnswers = collectUniqueAnswers(cards);
        distributeStartCards(); //fill playingDeck
        // Created only after distributeStartCards has filled playingDeck. Adding to the list after
        // this point would make the iterator's next call throw ConcurrentModificationException.
        deckIterator = playingDeck.listIterator();
        logBuckets();
    }

    public ArrayList<String> uniqueAnswers;

    /**
     * Returns the answer plus up to two other distinct answers, in random order. This also
     * reshuffles uniqueAnswers itself. With fewer than three unique answers in the deck, fewer
     * buttons come back.
     */
    public List<String> buildAnswers(String answer) {
        List<String> answers = new ArrayList<String>();
        Collections.shuffle(uniqueAnswers);

        for (int i = 0; answers.size() < 2 && i < uniqueAnswers.size(); i++) {
            String test = uniqueAnswers.get(i);
            if (!test.equals(answer))
                answers.add(test);
        }

        if (answers.size() < 2) {
            Log.e("Learnr", "To few unique characters in set to build answer buttons");
        }

        answers.add(answer);
        Collections.shuffle(answers);
        return answers;
    }

    private static ArrayList<String> collectUniqueAnswers(List<Card> deck) {
        Set<String> keys = new HashSet<String>();
        for (Card c : deck) {
            keys.add(c.answer);
        }
        return new ArrayList<String>(keys);
    }

    public void distributeStartCards() {
        int bucket0count = 0;
        for (Card res : playingDeck) {
            if (res.bucket == 0)
                bucket0count++;
        }

        // Example: startCharacters 5 with 3 bucket-0 cards in play adds 2. A zero or negative
        // result adds nothing.
        int toAdd = startCharacters - bucket0count;

        for (int i = 0; i < toAdd; i++) {
            if (startDeck.isEmpty()) break;
            // New cards go to the front of playingDeck, and startDeck is drained from its head.
            playingDeck.add(0, startDeck.get(0));
            startDeck.remove(0);
        }
    }

    public void logBuckets() {
        // Buckets 0 to 3 are labelled by review interval. The turn is shown 1-based.
        Log.i("Learnr", "Bucket every day: [" + countInBucket(0) + "]"
                + " day 2:[" + countInBucket(1) + "]"
                + " day 5:[" + countInBucket(2) + "]"
                + " day 9:[" + countInBucket(3) + "]"
                + " turn: " + (currentTurn + 1));
    }

    public int countInBucket(int bucket) {
        int count = 0;
        for (Card res : playingDeck) {
            if (res.bucket == bucket)
                count++;
        }
        return count;
    }

}
