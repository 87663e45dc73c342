/*
 * Holds one question and answer together with the card's progress, and lets Android carry a card
 * between components by writing and reading its four fields in a fixed order.
 */
package com.quadario.memolicious.thai;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One question of a lesson with its answer, the bucket it has reached and whether it was ever
 * missed.
 */
public final class Card implements Parcelable {
	public String question;
	public String answer;
	/**
	 * A new card starts in bucket 0; the Parcel constructor overwrites this with the stored value.
	 */
	public int bucket = 0;
	public boolean clean = true;

	public Card(String question, String answer) {
		this.question = question;
		this.answer = answer;
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
	 * shifts every value after the change.
	 */
	private Card(Parcel in) {
		question = in.readString();
		answer = in.readString();
		bucket = in.readInt();
		clean = in.readInt() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(question);
		out.writeString(answer);
		out.writeInt(bucket);
		// The boolean travels as the int 1 or 0, and any nonzero int reads back as true.
		out.writeInt(clean ? 1 : 0);
	}

	public static final Parcelable.Creator<Card> CREATOR = new Parcelable.Creator<Card>() {
		public Card createFromParcel(Parcel in) {
			return new Card(in);
		}

		public Card[] newArray(int size) {
			return new Card[size];
		}
	};
}
