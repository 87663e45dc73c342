/*
 * Reads lesson cards from a JSON asset in which each set name is a top-level key holding an array
 * of objects. loadItems turns two chosen fields of each object into a Card and skips questions
 * equal to "none". countItems adds up the array lengths for the same keys. Both methods reopen and
 * reparse the whole file once for each set, and both log and skip a set that fails.
 */
package com.quadario.memolicious.thai.json;

import android.content.Context;

import com.quadario.memolicious.thai.Card;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonLessonLoader {
    private final Context context;
    public JsonLessonLoader(Context context) {
      this.context = context;
    }

    /**
     * For each key in sets, the asset is opened and parsed again; a missing key or read error
     * skips that key only, so the result can be empty.
     */
    public ArrayList<Card> loadItems(String[] sets, String questionKey, String answerKey, String dataFile) {
        // Cards are added in the order of the sets array, so a set named twice gives its cards
        // twice.
        ArrayList<Card> loaded = new ArrayList<>();
        for(String set: sets) {
            List<Card> cards = new ArrayList<>();
            try {
                InputStream is = context.getAssets().open(dataFile);
                String jsonStr = readStream(is);
                JSONObject obj = new JSONObject(jsonStr);
                JSONArray jsonArray = obj.getJSONArray(set);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Reads fields questionKey and answerKey; a missing field ends this key early, keeping
                    // the cards built so far.
                    Card card = new Card(jsonArray.getJSONObject(i).getString(questionKey),
                            jsonArray.getJSONObject(i).getString(answerKey));
                    // countItems does not apply this filter: a set of 10 entries with 2 "none"
                    // questions counts as 10 but loads as 8.
                    if (!card.question.equals("none")) cards.add(card);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loaded.addAll(cards);
        }
        return loaded;
    }

//Convert InputStream to String
    private static String readStream(InputStream is) {
        // No charset is given, so the platform default is used, which on Android is UTF-8.
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (IOException e) {
            // If a read fails partway, the text read so far is returned, and parsing it in the
            // caller most likely ends in the caught JSONException.
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed here in every case, so callers never close it themselves.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public int countItems(String[] sets, String dataFile) {
        int n = 0;
        for(String set : sets) {
            try {
                InputStream is = context.getAssets().open(dataFile);
                String jsonStr = readStream(is);
                JSONObject obj = new JSONObject(jsonStr);
                JSONArray jsonArray = obj.getJSONArray(set);
                // The count includes every array entry, including those that loadItems drops for a
                // "none" question or a missing field.
                n += jsonArray.length();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return n;
    }

}
