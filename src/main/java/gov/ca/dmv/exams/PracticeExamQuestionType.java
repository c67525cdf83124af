/*
 * Maps the "type" strings found in question JSON to the three question kinds; fromString matches
 * case-insensitively, so "Image" gives IMAGE, and it throws IllegalArgumentException for null or
 * unknown text.
 */
package gov.ca.dmv.exams;

/**
 *  Enum for specifying the various question types in the practice exams section
 */
public enum PracticeExamQuestionType {
    TEXT("text"),
    IMAGE("image"),
    IMAGE_MATCHING("image_matching");

    private String name;

    PracticeExamQuestionType(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public static PracticeExamQuestionType fromString(String text) {
        if (text != null) {
            for (PracticeExamQuestionType type : PracticeExamQuestionType.values()) {
                if (text.equalsIgnoreCase(type.getName())) {
                    return type;
                }
            }
        }
        throw new IllegalArgumentException("No constant with name " + text + " found.");
    }
}
