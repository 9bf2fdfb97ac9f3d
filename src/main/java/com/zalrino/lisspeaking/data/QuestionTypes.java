/*
 * Lists the developed question types and turns a server type string into one of them through the
 * enum's own valueOf.
 */
package com.zalrino.lisspeaking.data;

/**
 * 题型。The constant names are the server's QuestionType values ("T001"...); values() is the set
 * of developed types, so T020 (never developed) is not listed and such questions are dropped.
 */
public enum QuestionTypes {
	T001, T002, T003, T004, T005, T006, T007, T008, T009, T010, T011, T012, T013, T014, T015,
	T016, T017, T018, T019, T021, T022, T023, T024, T025, T026, T027, T028;

	/**
	 * Matches the constant name exactly and is case-sensitive. An unknown name throws
	 * IllegalArgumentException, and null throws NullPointerException.
	 */
	public static QuestionTypes getType(String type) {
		// Example: "T020" and "t001" both throw here, the first because it is not listed and the
		// second because of its case.
		return QuestionTypes.valueOf(type);
	}

}
