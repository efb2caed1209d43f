/*
 * Static holder for one shared question list: setQuestions replaces the reference, and both
 * getters return that same list, which is null until first set.
 */
package app.database;

import java.util.List;

import leg.bc.models.Question;

/**
 * Static holder for the current list of questions.
 */

public class QuestionStore {
    public static List<Question> questions;

    public static List<Question> getQuestions() {
        return questions;
    }

    public static void logEvent(String event) {
    }

    public static List<Question> getQuestionList() {
        return questions;
    }

    public static void setQuestions(List<Question> questions) {
        QuestionStore.questions = questions;
    }
}
