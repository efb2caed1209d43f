package app.pack.util

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import java.nio.charset.Charset
import java.util.Locale

/**
 * Resolves the pack GUID used to look up questions in the database.
 * Appends a trailing "0" unless the build variant is "uk".
 */
fun appendRegionSuffix(packGuid: String): String {
    val variant = "usprod"

    return if (variant == "uk") packGuid else "${packGuid}0"
}

/**
 * Updates a specific field of a question in the SQLite database.
 *
 * @param packGuid The question pack GUID.
 * @param topicName The topic title within the pack.
 * @param questionIndex Position of the question, passed to [android.database.Cursor.move] from before the first row.
 * @param fieldId The field code to target (100 to 105).
 * @param newValue The new value to write.
 * @return Number of rows affected (0 if not found).
 */
fun SQLiteDatabase.updateQuestion(
    packGuid: String,
    topicName: String,
    questionIndex: Int,
    fieldId: Int,
    newValue: String
): Int {
    val columnName: String
    val isBlob: Boolean

    when (fieldId) {
        100 -> { columnName = "qText"; isBlob = true }
        101 -> { columnName = "qRightCol"; isBlob = true }
        102 -> { columnName = "qOptions"; isBlob = true }
        103 -> { columnName = "qAnswers"; isBlob = true }
        104 -> { columnName = "qOpLayout"; isBlob = false }
        105 -> { columnName = "qLayout"; isBlob = false }
        else -> { columnName = "-"; isBlob = false }
    }

    // An unknown field code returns 0 without querying or writing the database.
    if (columnName == "-") return 0

    return writeQuestionValue(this, isBlob, packGuid, topicName, questionIndex, columnName, newValue)
}

private fun writeQuestionValue(
    db: SQLiteDatabase,
    isBlob: Boolean,
    packGuid: String,
    topicTitle: String,
    questionIndex: Int,
    columnName: String,
    newValue: String
): Int {
    // The suffix is added before upper-casing, so "abc" is looked up as "ABC0".
    val guidWithSuffix = appendRegionSuffix(packGuid).uppercase(Locale.getDefault())

    val sql = "SELECT questionMappings.qID FROM questionPack " +
            "INNER JOIN topics ON questionPack.qpID=topics.qpID " +
            "INNER JOIN questionMappings ON questionMappings.topicID=topics.topicID " +
            "WHERE questionPack.qpGUID=? AND topics.topicTitle=?"

    val cursor = db.rawQuery(sql, arrayOf(guidWithSuffix, topicTitle))
    // The cursor starts before the first row, so index 1 selects the first match and index 0 moves
    // nowhere and returns false. An out-of-range index also returns false and the method returns
    // 0.
    if (cursor.move(questionIndex)) {
        val questionId = cursor.getLong(cursor.getColumnIndex("qID"))
        // The cursor is closed on both paths before any write.
        cursor.close()

        val cv = ContentValues()
        // Codes 100 to 103 are stored as UTF-8 bytes; 104 and 105 are stored as plain text.
        if (isBlob) {
            val utf8 = Charset.forName("UTF-8")
            cv.put(columnName, newValue.toByteArray(utf8))
        } else {
            cv.put(columnName, newValue)
        }

        return db.update(
            "questions",
            cv,
            "qID=?",
            arrayOf(questionId.toString())
        )
    }

    cursor.close()
    return 0
}
