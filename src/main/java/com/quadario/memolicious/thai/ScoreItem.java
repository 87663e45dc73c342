/*
 * Records one answer's points along with the question and the bucket its card held at that moment,
 * and makes that record parcelable.
 */
package com.quadario.memolicious.thai;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Points scored on one answer, with the card's question and the bucket it reached then.
 */
public final class ScoreItem implements Parcelable {
	public String question;
	public int bucket;
	public int points;

	/**
	 * Copies the question and bucket out of the card, so later bucket changes on the card leave
	 * this record as it was.
	 */
	public ScoreItem(Card card, int points) {
		question = card.question;
		bucket = card.bucket;
		this.points = points;
	}

	/**
	 * Reads in the same order writeToParcel writes: question, bucket, then points.
	 */
	private ScoreItem(Parcel in) {
		question = in.readString();
		bucket = in.readInt();
		points = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(question);
		out.writeInt(bucket);
		out.writeInt(points);
	}

	public static final Parcelable.Creator<ScoreItem> CREATOR = new Parcelable.Creator<ScoreItem>() {
		public ScoreItem createFromParcel(Parcel in) {
			return new ScoreItem(in);
		}

		public ScoreItem[] newArray(int size) {
			return new ScoreItem[size];
		}
	};
}
