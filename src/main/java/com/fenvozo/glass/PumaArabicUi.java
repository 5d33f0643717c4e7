/*
 * Decides from the stored app language whether Arabic UI is active and, if so, swaps fixed English
 * labels for Arabic ones by exact whole-string match. Anything unmatched comes back unchanged. tr
 * and expiry serve code that is about to set text, while home rewrites an activity's views that
 * already exist. Each public method re-reads the language through a new AppInfoLoader on every
 * call, so a language change takes effect on the next call without any cached state. mediumDate
 * uses the same check to choose between an Arabic-locale format and the system's medium date
 * format.
 */
package com.fenvozo.glass;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pumatv.one.R;

import java.text.DateFormat;
import java.util.Locale;

import storage.AppInfoLoader;

/**
 * Arabic UI strings.
 * When the panel app language is Arabic, translate English copy to Arabic
 * while keeping the theme/layout untouched.
 */
public final class PumaArabicUi {

    /**
     * A null context counts as not Arabic. The comparison ignores case, so "AR" also enables
     * Arabic, and a null or any other language value gives false.
     */
    public static boolean isArabic(Context c) {
        if (c == null) return false;
        return "ar".equalsIgnoreCase(new AppInfoLoader(c).getLanguage());
    }

    /** Locale for dates/numbers when showing Arabic UI; Arabic keeps Latin digits. */
    public static Locale displayLocale(Context c) {
        return isArabic(c) ? Locale.forLanguageTag("ar-EG-u-nu-latn") : Locale.getDefault();
    }

    /**
     * Returns the input untouched when Arabic is off or the input is null. Otherwise the lookup is
     * exact, so case and spacing must match: "Cancel" and "CANCEL" both have entries, but "cancel"
     * is returned as is.
     */
    public static String tr(Context c, String en) {
        if (!isArabic(c) || en == null) return en;
        return arabic(en);
    }

    /**
     * Countdown strings of the form "<n> days left" are built here rather than looked up, because
     * the number varies. n is the raw text before the suffix and is never parsed. For example,
     * "0", "1" and "2" each get their own fixed phrase, and "15 days left" becomes "متبقي 15
     * يومًا". Inputs without that suffix, such as "Expired", fall through to the table.
     */
    public static String expiry(Context c, String en) {
        if (!isArabic(c) || en == null) return en;
        if (en.endsWith(" days left")) {
            // Strips exactly the suffix length, so "15 days left" leaves "15".
            String n = en.substring(0, en.length() - " days left".length());
            if ("0".equals(n)) return "متبقي أقل من يوم";
            if ("1".equals(n)) return "متبقي يوم واحد";
            if ("2".equals(n)) return "متبقي يومان";
            return "متبقي " + n + " يومًا";
        }
        return arabic(en);
    }

    /**
     * The checks run in order and the first match wins. When nothing matches, the same string
     * reference is returned, and text() relies on equals to detect that case. A few keys are
     * Arabic rather than English, so some Arabic inputs are remapped as well.
     */
    private static String arabic(String en) {
        if ("Custom Backgrounds + TMDB".equals(en)) return "خلفيات مخصصة ومحتوى TMDB";
        if ("EPG Settings".equals(en)) return "إعدادات دليل البرامج";
        if ("Themes".equals(en)) return "الثيمات";
        if ("Live TV style".equals(en)) return "نمط البث المباشر";
        if ("Live TV categories".equals(en)) return "فئات القنوات المباشرة";
        if ("Format & Units".equals(en)) return "التنسيقات ووحدات القياس";
        if ("Mac Address".equals(en)) return "عنوان MAC";
        if ("MAC Address".equals(en)) return "عنوان MAC";
        if ("Device Key".equals(en)) return "مفتاح الجهاز";
        if ("Pick the home screen style. It is saved to the panel too.".equals(en))
            return "اختر تصميم الشاشة الرئيسية. يُحفظ اختيارك في لوحة التحكم أيضًا.";
        if ("Bento — Large Live + shortcuts".equals(en)) return "بينتو — بث مباشر كبير واختصارات";
        if ("Hero + Continue Watching + Trending".equals(en)) return "واجهة مميزة ومتابعة المشاهدة والرائج";
        if ("Cards + featured hero panel".equals(en)) return "بطاقات ومحتوى مميز";
        if ("Fullscreen backdrop + cards".equals(en)) return "خلفية كاملة وبطاقات";
        if ("Side nav + Recently Added".equals(en)) return "قائمة جانبية والمضاف حديثًا";
        if ("Hero + Recently Added".equals(en)) return "واجهة مميزة والمضاف حديثًا";
        if ("Cancel".equals(en)) return "إلغاء";
        if ("Theme changed".equals(en)) return "تم تغيير الثيم";
        if ("Expiry:".equals(en)) return "انتهاء الاشتراك:";
        if ("Playlist expires:".equals(en)) return "انتهاء الاشتراك:";
        if ("unlimited".equals(en)) return "غير محدود";
        if ("Unlimited".equals(en)) return "غير محدود";
        if ("Expired".equals(en)) return "انتهى الاشتراك";
        if ("Today".equals(en)) return "اليوم";
        if ("Sports".equals(en)) return "الرياضة";
        if ("Sports Guide".equals(en)) return "دليل المباريات";
        if ("Account".equals(en)) return "الرياضة";
        if ("الحساب".equals(en)) return "الرياضة";
        if ("مسلسل".equals(en)) return "مسلسلات";
        if ("Series".equals(en)) return "مسلسلات";
        if ("Watch live channels".equals(en)) return "مشاهدة القنوات المباشرة";
        if ("Watch live channels\nin real time".equals(en)) return "مشاهدة القنوات\nمباشرةً";
        if ("Browse all movies".equals(en)) return "تصفح جميع الأفلام";
        if ("Browse all series".equals(en)) return "تصفح جميع المسلسلات";
        if ("Browse and watch\nthousands of movies".equals(en)) return "تصفح وشاهد\nآلاف الأفلام";
        if ("Binge the best TV\nshows and seasons".equals(en)) return "شاهد أفضل المسلسلات\nوالمواسم";
        if ("Switch your playlist".equals(en)) return "تغيير قائمة التشغيل";
        if ("Featured".equals(en)) return "المحتوى المميز";
        if ("Live".equals(en)) return "مباشر";
        if ("Watch Now".equals(en)) return "شاهد الآن";
        if ("More Info".equals(en)) return "المزيد من المعلومات";
        if ("Continue Watching".equals(en)) return "متابعة المشاهدة";
        if ("Trending Now".equals(en)) return "الرائج الآن";
        if ("TRENDING".equals(en)) return "الرائج";
        if ("Trending".equals(en)) return "الرائج";
        if ("No watch history yet".equals(en)) return "لا يوجد سجل مشاهدة بعد";
        if ("My List".equals(en)) return "قائمتي";
        if ("Recently Added Movies".equals(en)) return "الأفلام المضافة حديثًا";
        if ("Recently Added TV Shows".equals(en)) return "المسلسلات المضافة حديثًا";
        if ("Recently Added Shows".equals(en)) return "المسلسلات المضافة حديثًا";
        if ("View All".equals(en)) return "عرض الكل";
        if ("TV Show".equals(en)) return "مسلسل";
        if ("Movie".equals(en)) return "فيلم";
        if ("Sci-Fi & Fantasy".equals(en)) return "خيال علمي وفانتازيا";
        if ("Adventure".equals(en)) return "مغامرات";
        if ("Sci-Fi".equals(en)) return "خيال علمي";
        if ("Action".equals(en)) return "أكشن";
        if ("Action & Adventure".equals(en)) return "أكشن ومغامرات";
        if ("Animation".equals(en)) return "رسوم متحركة";
        if ("Comedy".equals(en)) return "كوميديا";
        if ("Crime".equals(en)) return "جريمة";
        if ("Documentary".equals(en)) return "وثائقي";
        if ("Drama".equals(en)) return "دراما";
        if ("Family".equals(en)) return "عائلي";
        if ("Fantasy".equals(en)) return "فانتازيا";
        if ("History".equals(en)) return "تاريخي";
        if ("Horror".equals(en)) return "رعب";
        if ("Music".equals(en)) return "موسيقى";
        if ("Mystery".equals(en)) return "غموض";
        if ("Romance".equals(en)) return "رومانسي";
        if ("Science Fiction".equals(en)) return "خيال علمي";
        if ("Thriller".equals(en)) return "إثارة";
        if ("War".equals(en)) return "حرب";
        if ("Western".equals(en)) return "غرب أمريكي";
        if ("Kids".equals(en)) return "أطفال";
        if ("News".equals(en)) return "أخبار";
        if ("Reality".equals(en)) return "واقعي";
        if ("Soap".equals(en)) return "دراما متسلسلة";
        if ("Talk".equals(en)) return "حواري";
        if ("War & Politics".equals(en)) return "حرب وسياسة";
        if ("TV Movie".equals(en)) return "فيلم تلفزيوني";
        if ("Al Jizah".equals(en)) return "الجيزة";
        if ("Giza".equals(en)) return "الجيزة";
        if ("Mon".equals(en)) return "الاثنين";
        if ("Tue".equals(en)) return "الثلاثاء";
        if ("Wed".equals(en)) return "الأربعاء";
        if ("Thu".equals(en)) return "الخميس";
        if ("Fri".equals(en)) return "الجمعة";
        if ("Sat".equals(en)) return "السبت";
        if ("Sun".equals(en)) return "الأحد";
        if ("AM".equals(en)) return "ص";
        if ("PM".equals(en)) return "م";
        if ("Time Format".equals(en)) return "تنسيق الوقت";
        if ("Date Format".equals(en)) return "تنسيق التاريخ";
        if ("Temperature".equals(en)) return "درجة الحرارة";
        if ("System (auto)".equals(en)) return "النظام (تلقائي)";
        if ("Celsius".equals(en)) return "مئوية";
        if ("Fahrenheit".equals(en)) return "فهرنهايت";
        if ("OK".equals(en)) return "موافق";
        if ("CANCEL".equals(en)) return "إلغاء";
        return en;
    }

    /**
     * In Arabic mode this returns a java.text medium date format for displayLocale, which keeps
     * Latin digits. Otherwise it defers to Android's medium date format for the context, which
     * follows the device's date settings.
     */
    public static DateFormat mediumDate(Context c) {
        if (isArabic(c)) {
            return DateFormat.getDateInstance(DateFormat.MEDIUM, displayLocale(c));
        }
        return android.text.format.DateFormat.getMediumDateFormat(c);
    }

    /** Translates known home-screen labels: id-less TextViews in the tree, then the named views. */
    public static void home(Activity act) {
        // Nothing is touched unless Arabic is active. walk runs first and only translates
        // TextViews that have no id and whose text is on its allowlist. The named views below are
        // then passed through the full table whatever their text is. A missing id yields null from
        // findViewById, and text() ignores null.
        if (!isArabic(act)) return;
        walk(act.findViewById(android.R.id.content));
        text(act.findViewById(R.id.pill_playlist_label));
        text(act.findViewById(R.id.weather_today_label));
        text(act.findViewById(R.id.txt_live_subtitle));
        text(act.findViewById(R.id.txt_movie_subtitle));
        text(act.findViewById(R.id.txt_series_subtitle));
        text(act.findViewById(R.id.txt_account_subtitle));
        text(act.findViewById(R.id.txt_change_subtitle));
        text(act.findViewById(R.id.txt_sports));
        text(act.findViewById(R.id.txt_sports_t5));
        text(act.findViewById(R.id.txt_sports_t6));
        text(act.findViewById(R.id.txt_account));
        text(act.findViewById(R.id.txt_series));
        text(act.findViewById(R.id.continue_title));
        text(act.findViewById(R.id.trending_title));
        text(act.findViewById(R.id.hero_title));
    }

    /**
     * A depth-first recursive walk from the content root. ViewGroups are only descended into and
     * are never translated. Leaf TextViews are changed only when they have no id and their text is
     * one of the twelve exact labels listed, so text such as a genre name in an id-less view stays
     * in English.
     */
    private static void walk(View v) {
        if (v == null) return;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i));
        } else if (v instanceof TextView) {
            int id = v.getId();
            // Views with an id are skipped here because home handles the named ones explicitly.
            if (id != View.NO_ID) return;
            CharSequence cs = ((TextView) v).getText();
            if (cs == null) return;
            String s = cs.toString();
            if ("Sports".equals(s) || "Today".equals(s) || "Watch Now".equals(s)
                || "More Info".equals(s) || "Live".equals(s) || "Recently Added Movies".equals(s)
                || "Recently Added TV Shows".equals(s) || "View All".equals(s)
                || "Playlist expires:".equals(s) || "TRENDING".equals(s)
                || "My List".equals(s) || "Recently Added Shows".equals(s)) {
                text(v);
            }
        }
    }

    /**
     * Anything that is not a TextView, including null, is ignored. setText is called only when the
     * lookup returned different text, so a view with no translation keeps its original
     * CharSequence and any styling it carries.
     */
    private static void text(View v) {
        if (!(v instanceof TextView)) return;
        CharSequence cs = ((TextView) v).getText();
        if (cs == null) return;
        String en = cs.toString();
        String ar = arabic(en);
        if (!en.equals(ar)) ((TextView) v).setText(ar);
    }
}
