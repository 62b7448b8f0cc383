/*
 * Change detection for the PPM contact sync: tells the caller whether an incoming person would
 * alter the stored one.
 */
package com.jaltatia.acs.utils;

import java.util.Objects;

import com.jaltatia.acs.domain.Person;

/**
 * Helpers of the contact synchronisation.
 */
public final class SynchUtils {

	private SynchUtils() {
	}

	/**
	 * True when the incoming PPM person differs from the stored one in a value a PPM sync takes
	 * over: names, DN, PPM alias/address/notes/group, buddy flag, IM handle, language, video
	 * capability, or an identifier (NetID) the stored person does not hold yet.
	 */
	public static boolean isPersonModified(Person existingPerson, Person ppmPerson) {
		// Both null counts as unchanged; exactly one null counts as changed.
		if (existingPerson == null || ppmPerson == null) {
			return existingPerson != ppmPerson;
		}
		// Objects.equals is null-safe, so null equals null but null and "" differ.
		if (!Objects.equals(existingPerson.getFirstName(), ppmPerson.getFirstName())
				|| !Objects.equals(existingPerson.getLastName(), ppmPerson.getLastName())
				|| !Objects.equals(existingPerson.getEndpointDisplayName(), ppmPerson.getEndpointDisplayName())
				|| !Objects.equals(existingPerson.getDn(), ppmPerson.getDn())
				|| !Objects.equals(existingPerson.getPpmAlias(), ppmPerson.getPpmAlias())
				|| !Objects.equals(existingPerson.getPpmAddress(), ppmPerson.getPpmAddress())
				|| !Objects.equals(existingPerson.getPpmNotes(), ppmPerson.getPpmNotes())
				|| !Objects.equals(existingPerson.getPpmGroup(), ppmPerson.getPpmGroup())
				|| !Objects.equals(existingPerson.getPpmParentGroup(), ppmPerson.getPpmParentGroup())
				|| !Objects.equals(existingPerson.getImHandle(), ppmPerson.getImHandle())
				|| !Objects.equals(existingPerson.getPreferredLanguage(), ppmPerson.getPreferredLanguage())
				|| existingPerson.getIsBuddy() != ppmPerson.getIsBuddy()
				|| existingPerson.isPpmVideoCapable() != ppmPerson.isPpmVideoCapable()) {
			return true;
		}
		// NetIDs count only when added. With stored {a, b}, incoming {a} is unchanged and {a, c}
		// is changed. A null incoming set never counts, and a null stored set counts only against
		// a non-empty incoming one.
		return ppmPerson.getNetIDs() != null
				&& (existingPerson.getNetIDs() == null ? !ppmPerson.getNetIDs().isEmpty()
						: !existingPerson.getNetIDs().containsAll(ppmPerson.getNetIDs()));
	}
}
