/*
 * Gson model for the about-us content. Each property maps one JSON key via @SerializedName, and
 * every field starts as an empty string or an empty list, so a key absent from the JSON keeps that
 * default instead of becoming null.
 */
package leg.bc.models

import com.google.gson.annotations.SerializedName

class AboutUs {
    @SerializedName("website")
    var website: String = ""

    @SerializedName("learning_website")
    var learningWebsite: String = ""

    @SerializedName("facebook")
    var facebook: String = ""

    @SerializedName("rate_app")
    var rateApp: String = ""

    @SerializedName("version")
    var version: String = ""

    @SerializedName("learn_english_online_button")
    var learnEnglishOnlineButton: String = ""

    @SerializedName("visit_website_button")
    var visitWebsiteButton: String = ""

    @SerializedName("join_us_button")
    var joinUsButton: String = ""

    @SerializedName("rate_app_button")
    var rateAppButton: String = ""

    @SerializedName("download_more_button")
    var downloadMoreButton: String = ""

    /**
     * Rows of the about list, each with a title, detail text, image name and link.
     */
    @SerializedName("about_us_list")
    var aboutUsList = emptyList<AboutUsListBean>()

    /**
     * Element type of aboutUsList, with the same empty-string defaults.
     */
    class AboutUsListBean {
        @SerializedName("title")
        var title: String = ""

        @SerializedName("detail")
        var detail: String = ""

        @SerializedName("image_name")
        var imageName: String = ""

        @SerializedName("link")
        var link: String = ""
    }
}
