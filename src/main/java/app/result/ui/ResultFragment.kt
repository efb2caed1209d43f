/*
 * Shows the result screen for a finished real test or practice test. The fragment reads its
 * arguments in onViewCreated, builds a ResultPresenter and calls its load. The presenter calls
 * showCircles, which draws the numbered circles and fills the presenter's correct and unanswered
 * counters, and then showScores, which prints those counters, so the drawing must come first.
 * Clicks go through the presenter and come back to openQuestion, restartTest or continueTest,
 * which pack a Bundle for the host activity's ResultListener.
 */
package app.result.ui

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import bc.leg.us.R
import leg.bc.models.Question

/**
 * Show result after complete test: score, count of unanswered questions and time taken.
 * Make user able to navigate to any question, continue the test or review it.
 * Operate as navigation info for real test and practice test.
 *
 */
class ResultFragment : Fragment(), ResultView {

    /**
     * Holds the rows of circles, at most nine per row, with a thin line between rows.
     */
    private lateinit var rootCircleLinearLayout: LinearLayout
    private lateinit var scoreTextView: TextView
    private lateinit var continueTextView: TextView
    private lateinit var notAnswerTextView: TextView
    private lateinit var timeTextView: TextView
    private lateinit var reviewTextView: TextView
    /**
     * Read from the arguments only so it can be passed on to the presenter's load.
     */
    private var timeSeconds: Int = 0

    private lateinit var presenter: ResultPresenter
    private var listener: ResultListener? = null
    private var packGUID: String = ""
    private var packName: String = ""
    /**
     * Stays "N/A" for real tests, because only practice arguments overwrite it.
     */
    private var topicName: String = "N/A"
    /**
     * Falls back to "00:00:00" when the arguments carry no time, which is always the case for
     * practice instances.
     */
    private var time: String = ""

    private val reviewClickListener = View.OnClickListener { v ->
        // Invoked when user clicks the review button
        presenter.restartTest(packGUID, topicName)
    }

    private val circleClickListener = View.OnClickListener { v ->
        val index = (v.tag as String).toInt()
        presenter.openQuestion(index)
    }

    private val continueClickListener = View.OnClickListener {
        // The presenter picks the first unanswered question, or question 0 when all are answered.
        presenter.continueAtFirstUnanswered(packGUID, packName, topicName)
    }

    /**
     * Implemented by the host activity. Every Bundle carries "num" and "practice", plus "continue"
     * and/or "review" depending on the action.
     */
    interface ResultListener {
        fun onResultAction(bundle: Bundle?)
    }

    /**
     * Practice bundles set "continue" to true and leave out "review". Real-test bundles set
     * "continue" to false and pass the review flag, which the presenter always sends as true.
     */
    override fun openQuestion(isPracticeTest: Boolean, isReviewTest: Boolean, questionNumber: Int) {
        val bundle = Bundle()
        if (isPracticeTest) {
            bundle.putBoolean("continue", true)
        } else {
            bundle.putBoolean("continue", false)
            bundle.putBoolean("review", isReviewTest)
        }

        bundle.putBoolean("practice", isPracticeTest)
        bundle.putInt("num", questionNumber)
        listener?.onResultAction(bundle)
    }

    override fun showTime() {
        timeTextView.visibility = View.VISIBLE
    }

    /**
     * A new row starts at every ninth index. For example, 20 questions give rows 1–9, 10–18 and
     * 19–20. No separator goes before the first row, because containerLayout is still null at that
     * point.
     */
    override fun showCircles(questions: List<Question>) {
        var containerLayout: LinearLayout? = null
        questions.forEachIndexed { idx, question ->
            val position = idx + 1

            var isRight = false
            var isFilled = false

            // If reading either property throws IndexOutOfBoundsException, both flags stay false,
            // so the question is drawn gray and counted as unanswered.
            try {
                isRight = question.isCorrect
                isFilled = question.playStatus
            } catch (e: IndexOutOfBoundsException) {
                e.printStackTrace()
            }

            if (idx % 9 == 0) {
                // A separator needs an existing earlier row and an attached activity for its color
                // lookup.
                val thinLine = if (containerLayout != null && activity != null) {
                    View(activity).apply {
                        setBackgroundColor(ContextCompat.getColor(activity!!, R.color.dark_gray))
                    }
                } else null

                thinLine?.let {
                    rootCircleLinearLayout.addView(it)
                    it.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, CIRCLE_ROW_HEIGHT
                    )
                }

                containerLayout = LinearLayout(activity)
                rootCircleLinearLayout.addView(containerLayout)

                containerLayout!!.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(10, 10, 10, 10)
                    gravity = Gravity.CENTER
                }
            }

            val circleTextView = TextView(activity).apply {
                setOnClickListener(circleClickListener)
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                text = position.toString()
                tag = idx.toString()

                // Unanswered questions are gray and add to unansweredCount, correct answers are
                // green and add to correctCount, and wrong answers are red and are not counted.
                // showScores later reads both counters.
                when {
                    !isFilled -> {
                        setBackgroundResource(R.drawable.shape_circle_gray)
                        ++presenter.unansweredCount
                    }
                    (isFilled && isRight) -> {
                        setBackgroundResource(R.drawable.shape_circle_green)
                        ++presenter.correctCount
                    }
                    else -> setBackgroundResource(R.drawable.shape_circle_red)
                }
            }

            containerLayout?.apply {
                circleTextView.tag = idx.toString()
                addView(circleTextView)
                circleTextView.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(10, 10, 10, 10)
                }
            }
        }
    }

    override fun showScores(questions: List<Question>) {
        // Appends to the label text already in the layout. With the label "Score:", 7 correct and
        // 20 questions, the padded widths give "Score:  7 /  20".
        var txt = String.format("%1s %2d / %3d", scoreTextView.text.toString(),
            presenter.correctCount, questions.size)
        scoreTextView.text = txt

        txt = String.format("%1s %2s", notAnswerTextView.text.toString(),
            presenter.unansweredCount)
        notAnswerTextView.text = txt

        // For practice this text is still set, but the view stays hidden because showTime is only
        // called for real tests.
        txt = String.format("%1s %2s", getString(R.string.TIME_TAKEN), time)
        timeTextView.text = txt
    }

    /**
     * The questionNumber argument is ignored, so a review always starts at question 0.
     */
    override fun restartTest(questionNumber: Int, isPracticeTest: Boolean, isReviewTest: Boolean) {
        val bundle = Bundle()
        bundle.putInt("num", 0)
        bundle.putBoolean("practice", isPracticeTest)
        bundle.putBoolean("review", isReviewTest)
        listener?.onResultAction(bundle)
    }

    override fun showReview() {
        reviewTextView.visibility = View.VISIBLE
    }

    /**
     * The Bundle sets "continue" from shouldContinue and adds no "review" key.
     */
    override fun continueTest(firstNonAnsweredQuestion: Int, isPracticeTest: Boolean, shouldContinue: Boolean) {
        val bundle = Bundle()
        bundle.putInt("num", firstNonAnsweredQuestion)
        bundle.putBoolean("practice", isPracticeTest)
        bundle.putBoolean("continue", shouldContinue)
        listener?.onResultAction(bundle)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stays null if the host does not implement ResultListener; every action is then dropped
        // by the safe calls.
        listener = context as? ResultListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_result, container, false)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the fragment is detached, nothing is set up, including the presenter.
        val activity = activity ?: return

        // Colors the status bar only on Lollipop and later, where setStatusBarColor exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.window?.apply {
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                setStatusBarColor(ContextCompat.getColor(activity.applicationContext, R.color.colorPrimaryDark))
            }
        }

        rootCircleLinearLayout = view.findViewById(R.id.root_result_circle)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar).apply {
            setNavigationIcon(R.drawable.ic_back)
            setNavigationOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    activity.onBackPressed()
                }
            })
            title = activity.getString(R.string.RESULTS)
            setTitleTextColor(Color.WHITE)
        }

        scoreTextView = view.findViewById(R.id.tv_score)
        notAnswerTextView = view.findViewById(R.id.tv_not_answers)
        continueTextView = view.findViewById(R.id.tv_continue)
        timeTextView = view.findViewById(R.id.tv_time)
        reviewTextView = view.findViewById(R.id.tv_review)

        continueTextView.setOnClickListener(continueClickListener)
        reviewTextView.setOnClickListener(reviewClickListener)

        // The click listeners above reach the presenter only when clicked, after this line has
        // run.
        presenter = ResultPresenter(this, ShareHelper(activity))

        var isPracticeTest = false
        // Without arguments, load is never called, so no circles or scores are shown.
        arguments?.let { arg ->
            isPracticeTest = arg.getBoolean(KEY_PRACTICE, false)
            packGUID = arg.getString(KEY_PACK_GUID, "")
            packName = arg.getString(KEY_PACK_NAME, "")
            time = arg.getString(KEY_TIME, "00:00:00")
            timeSeconds = arg.getInt(KEY_TIME_SECONDS, 0)
            // Real tests keep topicName as "N/A" even though their arguments include an empty
            // topic name.
            if (isPracticeTest) {
                topicName = arg.getString(KEY_TOPIC_NAME, "")
            }
            presenter.load(isPracticeTest, packGUID, topicName, timeSeconds)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object FACTORY {
        /**
         * Tag of the fragment.
         */
        const val TAG = "ResultFragment"
        const val KEY_PACK_GUID = "packGUID"
        const val KEY_PACK_NAME = "packName"
        const val KEY_PRACTICE = "practice"
        const val KEY_TOPIC_NAME = "topicName"
        const val KEY_TIME = "time"
        const val KEY_TIME_SECONDS = "time_seconds"
        /**
         * Pixel height of the separator line drawn between circle rows.
         */
        const val CIRCLE_ROW_HEIGHT = 7

        /**
         * Factory method to create this fragment for a practice test result. This instantiates the fragment
         * with the appropriate arguments.
         *
         * Use this in preference to calling the constructor directly.
         */
        fun newPracticeInstance(packGUID: String, packName: String, topicName: String): ResultFragment {

            // Sets no time keys, so the fragment falls back to "00:00:00" and 0 seconds.
            val fragment = ResultFragment()

            val bundle = Bundle().apply {
                putBoolean(KEY_PRACTICE, true)
                putString(KEY_PACK_GUID, packGUID)
                putString(KEY_PACK_NAME, packName)
                putString(KEY_TOPIC_NAME, topicName)
            }
            fragment.arguments = bundle
            return fragment
        }

        fun newTestResultInstance(packGUID: String, packName: String, timeTaken: String,
                                  timeSeconds: Int):
                ResultFragment {
            // Case when we want to display result summary after complete real test
            val fragment = ResultFragment()

            val bundle = Bundle().apply {
                putBoolean(KEY_PRACTICE, false)
                putString(KEY_PACK_GUID, packGUID)
                putString(KEY_PACK_NAME, packName)
                // Stored but not read back, because onViewCreated reads the topic name only for
                // practice.
                putString(KEY_TOPIC_NAME, "")
                putString(KEY_TIME, timeTaken)
                putInt(KEY_TIME_SECONDS, timeSeconds)
            }

            fragment.arguments = bundle
            return fragment
        }
    }
}
