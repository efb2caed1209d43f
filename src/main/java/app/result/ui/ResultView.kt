package app.result.ui

import leg.bc.models.Question

/**
 * Anything that we want to expose to our presenter, is placed in this interface.
 *
 * Presenters can then access the view to tell it to display stuff.
 */
interface ResultView {
    /**
     * Pass selected question index on to open practice or test screen
     */
    fun openQuestion(isPracticeTest: Boolean, isReviewTest: Boolean, questionNumber: Int)

    /**
     * Shows the time taken
     * */
    fun showTime()

    /**
     * Show question numbers as circles: gray if not answered, green if correct, otherwise red
     */
    fun showCircles(questions: List<Question>)

    /**
     * Show questions score when test complete
     */
    fun showScores(questions: List<Question>)

    /**
     * Reset real test
     */
    fun restartTest(questionNumber: Int, isPracticeTest: Boolean, isReviewTest: Boolean)

    /**
     * Shows the review button
     * */
    fun showReview()

    /**
     * Resume practice test from first non answered question
     */
    fun continueTest(firstNonAnsweredQuestion: Int, isPracticeTest: Boolean, shouldContinue: Boolean)
}
