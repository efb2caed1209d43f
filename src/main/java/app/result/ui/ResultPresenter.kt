package app.result.ui

import app.database.QuestionStore
import leg.bc.models.Question

/**
 * A presenter is what sits in between our Views and the data we want to display.
 *
 * It takes the result questions from the data store, passes them to the view
 * and handles the user interactions of the result screen.
 */
class ResultPresenter(private val view: ResultView, private val resultAnalytics: ShareHelper) {

    private var questions: List<Question> = emptyList()
    private var isPractice = false
    /**
     * These counters start at zero, are only raised by the view while drawing circles, and are
     * never reset here.
     */
    var correctCount = 0
    var unansweredCount = 0

    /**
     *  Resume practice test from first non answered question
     */
    fun continueAtFirstUnanswered(packGuid: String, packName: String, topicName: String) {
        // Falls back to question 0 when every question is answered or the list is empty.
        val idx = questions.indexOfFirst { !it.playStatus }
        resultAnalytics.logContinueClicked(isPractice, packGuid, topicName)
        view.continueTest(if (idx >= 0) idx else 0, isPractice, true)
    }

    /**
     * Show appropriate data on identification of Test and SetUp view
     */
    fun load(isPracticeTest: Boolean, packGuid: String, topicName: String, timeSeconds: Int) {
        isPractice = isPracticeTest

        if (isPracticeTest) {
            questions = QuestionStore.getQuestions()
            // Circles are drawn first because that is where the counters are filled, and
            // showScores reads them.
            view.showCircles(questions)
            view.showScores(questions)
        } else {
            // Real test also shows the review button and the time taken
            questions = QuestionStore.getQuestionList()
            view.showCircles(questions)
            view.showScores(questions)
            view.showReview()
            view.showTime()
        }

        // Sent after the views are drawn, so the counts passed here are already filled.
        resultAnalytics.logResultViewed(isPractice, packGuid, topicName, correctCount,
            unansweredCount, questions.size, timeSeconds)
    }

    /**
     *  Open the selected question if it exists
     */
    fun openQuestion(index: Int) {
        if (index < questions.size) {
            // A question opened from the result screen is always flagged as review.
            view.openQuestion(isPractice, true, index)
        }
    }

    /**
     * Reset real test
     */
    fun restartTest(packGuid: String, topicName: String) {
        resultAnalytics.logReviewClicked(packGuid, topicName)
        // A restart always opens the real test at question 0 in review mode.
        view.restartTest(0, false, true)
    }
}
