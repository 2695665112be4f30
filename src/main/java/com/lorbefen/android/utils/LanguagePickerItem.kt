/*
 * Turns a bundled JSON list of languages into picker entries, with the entry that matches the
 * device's language and country placed first. The companion keeps one context and one LanguageList
 * shared by all callers. initContext or setAppContext must store a context before
 * buildLanguageItems runs. buildLanguageItems then calls loadLanguages to refill the list and
 * walks it to make LanguagePickerItem objects, ordered by LanguageComparator.
 */
package com.lorbefen.android.utils

import android.content.Context
import com.lorbefen.android.R
import com.lorbefen.android.model.Language
import com.lorbefen.android.picker.PickerView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

  class LanguagePickerItem(
    private val text: String,
    private val code: String,
    private val andCode: String,
  ) : PickerView.PickerItem {

    override fun getText() = text
    /**
     * Returns the dbCode that buildLanguageItems passes in; andCode is read only by
     * LanguageComparator.
     */
    fun getCode() = code

    companion object LanguageCompanion {
        /**
         * buildLanguageItems dereferences this with !!, so it throws while this is still null.
         */
        private var appContext: Context? = null
        /**
         * loadLanguages replaces this with a new list on each call, so a list returned earlier is
         * not refilled by later calls.
         */
        private var languageList: LanguageList = LanguageList()

        fun initContext(context: Context?) {
          appContext = context
        }

        fun setAppContext(ctx: Context?) {
          appContext = ctx
        }

        fun getAppContext(): Context? {
            return appContext
        }

        fun getLanguageList(): LanguageList {
            return languageList
        }

        fun setLanguageList(list: LanguageList) {
            languageList = list
        }

        fun setCode(code: String) {
          setSelectedCode(code)
        }

        fun setSelectedCode(code: String) {
        }

        /**
         * Each array element must be an object with string fields name, dbCode and andCode. An
         * element that fails this is logged and skipped. If the whole array fails to parse, the
         * fresh list stays empty.
         */
        fun loadLanguages(context : Context): LanguageList {
            setLanguageList(LanguageList())
            try {
                val languages = JSONArray(readRawResource(context, R.raw.languages))
                for (i in 0 until languages.length()) {
                    try {
                        val entry = languages.get(i) as JSONObject

                        val language = Language()
                        language.name = entry.getString("name")
                        language.dbCode = entry.getString("dbCode")
                        language.andCode = entry.getString("andCode")

                        LogUtils.logger.log("getLorbefenLanguages : ${language.name} -> ${language.dbCode}:${language.andCode}")

                        getLanguageList().add(language)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return getLanguageList()
        }

        private fun readRawResource(context: Context, resId: Int): String? {
            try {
                val inputStream: java.io.InputStream = context.resources.openRawResource(resId)
                val size = inputStream.available()
                val buffer = ByteArray(size)
                inputStream.read(buffer)
                inputStream.close()
                return String(buffer)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return null
        }


        /**
         * Moves an item whose andCode equals the device language code ahead of one that does not,
         * and treats every other pair as equal. sortWith is stable, so those items keep the file's
         * order.
         */
        class LanguageComparator : Comparator<LanguagePickerItem> {
            override fun compare(a: LanguagePickerItem, b: LanguagePickerItem): Int {
                return when {
                    a.andCode == b.andCode -> 0
                    a.andCode == DimenUtils.getDeviceLanguageCode2() -> -1
                    b.andCode == DimenUtils.getDeviceLanguageCode2() -> 1
                    else -> 0
                }
            }
        }

        fun buildLanguageItems () : List<LanguagePickerItem> {
            val items = mutableListOf<LanguagePickerItem>()

            val languages = loadLanguages(getAppContext()!!)

            var systemLanguage : LanguagePickerItem? = null

            languages.forEachIndexed { index, it ->
                try {
                    var language = ""
                    // Country defaults to the device's. A plain code such as de therefore matches
                    // any device set to de, while de_DE needs country DE too. On a de/AT device,
                    // de is picked and de_DE stays in the list.
                    var country = DimenUtils.getDeviceCountryCode2()

                    if (it.andCode.contains("_")) {
                        val codeParts = it.andCode.split("_")

                        language = codeParts[0]
                        country = codeParts[1]
                    }else{
                        language = it.andCode
                    }
                    LogUtils.logger.log("sampleItems() #$index $language / $country")
                    if (language == DimenUtils.getDeviceLanguageCode2() && country == DimenUtils.getDeviceCountryCode2()) {

                        // Each match replaces the previous one and is kept out of items, so of
                        // several matches only the last is shown. Its text comes from
                        // getLanguageName for the dbCode, not from the name field.
                        systemLanguage = LanguagePickerItem(languages.getLanguageName(it.dbCode), it.dbCode, it.andCode)


                        LogUtils.logger.log("sampleItems() Found #$index: ${it.name} -> ${it.dbCode}:${it.andCode} -> ${DimenUtils.getDeviceLanguageCode2()}")
                    }else {
                        items.add(LanguagePickerItem(languages.getLanguageName(it.dbCode), it.dbCode, it.andCode))
                    }
                    LogUtils.logger.log("sampleItems() #$index: ${it.name} -> ${it.dbCode}:${it.andCode}")
                } catch(ex: Exception) {}
            }

            items.sortWith(LanguageComparator())

            // Inserted after sorting so the comparator cannot move it away from index 0.
            if (null != systemLanguage) {
                items.add(0, systemLanguage!!)
            }
            return items
        }
    }




}
