/*
 * Builds relative asset paths for instruction images by picking a file name from a question's
 * response type and layout and putting the language folder into it. The folder and the single
 * instance are kept in the companion object. forLanguage must run before any path method, because
 * folder is lateinit and reading it earlier throws. Each later call overwrites the shared folder,
 * so the one instance always builds paths for the latest language passed.
 */
package app.core

import leg.bc.models.Question

class InstructionImages {

    @SuppressWarnings("unused")
    fun getMcqDefaultImage(): String {
        return String.format("instruction/%s/mcqbuttondefaultwtimage.webp", folder)
    }

    /**
     * The cases are checked in order, and responseType comparisons ignore case. For example,
     * responseType "Button" with leftCol[0].type "image" gives gapfill2colwtimage. "text" without
     * audio falls through to the default image.
     */
    fun getGapFillImage(question: Question): String{
        when {
            question.responseType.equals("dragdrop", ignoreCase = true) -> return String.format("instruction/%s/gapfillpicker.webp", folder)
            question.responseType.equals("button", ignoreCase = true) ->
                if (isAudioLayout(question))return String.format("instruction/%s/gapfillbutton2columnwtaudio.webp", folder)
                 else
                    if (isImageLayout(question))return String.format("instruction/%s/gapfill2colwtimage.webp", folder)
                    else return String.format("instruction/%s/gapfillbuttondefaultwttext.webp", folder)

            question.responseType.equals("text", ignoreCase = true) && isAudioLayout(question) -> return String.format("instruction/%s/gapfill2colwt-audio.webp", folder)
          else -> return String.format("instruction/%s/gapfilldefaulttext.webp", folder)

        }
    }

    fun getGroupingImage(): String{
        return String.format("instruction/%s/groupingquestion.webp", folder)
    }

    fun getTextLabellingImage(): String{
        return String.format("instruction/%s/textlabelling.webp", folder)
    }

    /**
     * The audio check runs before any responseType check, so an audio "picker" question gets the
     * audio image. "button" gets the 2-column image only when optionsLayout is "2col"; otherwise
     * it gets the default.
     */
    fun getMcqImage(question: Question): String{
        if (isAudioLayout(question)) return String.format("instruction/%s/mcqbuttondefaultaudio.webp", folder)

        if (question.responseType.equals("button", ignoreCase = true) && question.optionsLayout.equals("2col", ignoreCase = true)){
            return String.format("instruction/%s/mcqbutton2colwtimage.webp", folder)
        }else if (question.responseType.equals("picker", ignoreCase = true)) return String.format("instruction/%s/mcqpicker.webp", folder)

        return String.format("instruction/%s/mcqbuttondefaultwtimage.webp", folder)
    }

    fun getMatchingVerticalImage(): String{ return String.format("instruction/%s/matchingvertical.webp", folder) }

    fun getReorderingImage(question: Question): String{
        // Any layout other than "vertical", in any case, gives the horizontal image.
        if (question.questionLayout.equals("vertical", ignoreCase = true)){
            return String.format("instruction/%s/re-ordering(vertical).webp", folder)
        }else return String.format("instruction/%s/reordering(horizontal).webp", folder)
    }

    fun isAudioLayout(question: Question): Boolean{
        // Only the first element counts. questionBody is used only when leftCol is empty, and
        // false is returned when both are empty. The type match is case-sensitive, unlike the
        // responseType checks.
        return if (question.leftCol.isNotEmpty()) question.leftCol[0].type == "audio"
        else (!question.questionBody.isEmpty() && question.questionBody[0].type == "audio")
    }

    fun isImageLayout(question:Question): Boolean{
        return if (question.leftCol.isNotEmpty()) question.leftCol[0].type == "image"
        else (!question.questionBody.isEmpty() && question.questionBody[0].type == "image")
    }

    companion object InstructionImagesFactory {
        /**
         * Shared by every call; it is unset until forLanguage runs.
         */
        private lateinit var folder: String
        private var instance: InstructionImages? = null
        fun forLanguage(language: Int) : InstructionImages {
            // Any code not listed here falls back to English.
            folder = when (language) {
                1 -> "Chinese-Trad"
                2 -> "Chinese-Simp"
                5 -> "Japanese"
                6 -> "Spanish"
                else -> "English"
            }
            // The instance is created on the first call only; later calls return the same object
            // with the folder just updated.
            return instance ?: InstructionImages().also { instance = it }
        }

    }
}
