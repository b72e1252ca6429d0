package com.estimote.sdk.beacon;

import com.estimote.sdk.util.Preconditions;

/**
 * Advertised Nearable item type.
 */
public enum NearableType {
	/**
	 * Represents all supported Nearable types.
	 */
	ALL("All"),
	/**
	 * Represents a Nearable item attached to a dog.
	 */
	DOG("Dog"),
	/**
	 * Represents a Nearable item attached to a car.
	 */
	CAR("Car"),
	/**
	 * Represents a Nearable item attached to a fridge.
	 */
	FRIDGE("Fridge"),
	/**
	 * Represents a Nearable item attached to a bag.
	 */
	BAG("Bag"),
	/**
	 * Represents a Nearable item attached to a bike.
	 */
	BIKE("Bike"),
	/**
	 * Represents a Nearable item attached to a chair.
	 */
	CHAIR("Chair"),
	/**
	 * Represents a Nearable item attached to a bed.
	 */
	BED("Bed"),
	/**
	 * Represents a Nearable item attached to a door.
	 */
	DOOR("Door"),
	/**
	 * Represents a Nearable item attached to a shoe.
	 */
	SHOE("Shoe"),
	/**
	 * Represents a Nearable item attached to none of the other items.
	 */
	GENERIC("Generic"),
	/**
	 * Represents none of the above Nearable item types.
	 */
	UNKNOWN("Unknown");

	public final String text;

	NearableType(String text) {
		this.text = text;
	}

	/**
	 * Converts string to the {@link NearableType} enum value. Returns {@link #UNKNOWN} if cannot
	 * find a matching enum.
	 *
	 * @param typeString string that can be a value of this enum
	 * @return The NearableType corresponding to passed argument
	 */
	public static NearableType fromString(String typeString) {
		// typeString must not be null, since equals is called on it below.
		Preconditions.checkNotNull(typeString, "typeString == null");
		for (NearableType nearableType : NearableType.values()) {
			// Matching is exact and case-sensitive on text: "Dog" gives DOG, "dog" gives UNKNOWN.
			// "All" and "Unknown" return ALL and UNKNOWN directly.
			if (typeString.equals(nearableType.text)) {
				return nearableType;
			}
		}
		return UNKNOWN;
	}

	/**
	 * Returns the same text fromString matches, so fromString(t.toString()) gives back t.
	 */
	@Override public String toString() {
		return text;
	}
}
