/*
 * Loads a list of promoted apps from an XML index in the app's assets, leaves out this app and
 * unsupported types, and prepares each name for display. It also tracks up to six slot indices
 * into that list with one decoded bitmap per slot. The constructor parses the list.
 * generateFirstAppIndex or calcNextPageAppIndex sets the first slot, and calcNextAppIndex chains
 * the rest from it, each one after the previous with wraparound. loadAppImages then decodes the
 * images for the current slots. If parsing fails, apps is null.
 */
package com.garnobex.parallelworlds.ads;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garnobex.parallelworlds.Game;
import com.garnobex.parallelworlds.Loader;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MyAds {

    /**
     * Filename prefixes chosen by moreGamesDensity or flatBannersDensity: index 0 gives "med_",
     * and 1 gives "large_".
     */
    public static final String[] DENSITY_PREFIX_FOR_IMAGES = {"med_", "large_"};

    /**
     * Set to true from Ads.setBlackColor.
     */
    public boolean adsReadyForShow;

    public Apps apps;

    /**
     * One image per display slot, matching appIndex1 to appIndex6. Each one is recycled by
     * clearAppImages before a reload.
     */
    public Bitmap appBitmap1;
    public Bitmap appBitmap2;
    public Bitmap appBitmap3;
    public Bitmap appBitmap4;
    public Bitmap appBitmap5;
    public Bitmap appBitmap6;

    /**
     * One entry from the index. name1 and name2 hold the two-line split of name, and capName holds
     * its title-cased form.
     */
    public class App {
        public String id;
        public String name;
        public String url;
        public String type;
        public String image;
        public int version;
        public String text;

        public String name1;
        public String name2;
        public String capName;

        public App() {
            id = "";
            name = "";
            url = "";
            type = "";
            image = "";
            version = 0;
            text = "";

            name1 = "";
            name2 = "";
            capName = "";
        }

        /**
         * Lowercases each word and capitalizes its first letter, except "and", "or", "for" and
         * "of". For example, "PARALLEL WORLDS" becomes "Parallel Worlds". An empty word, such as
         * one produced by a double space, stays empty.
         */
        public void capName() {
            String[] small_words = new String[] {"and", "or", "for", "of"};

            String[] s = name.split(" ");

            StringBuilder buf = new StringBuilder();
            boolean small_word;
            String cW;
            for(int i=0; i<s.length; i++) {
                if(i > 0) buf.append(" ");
                small_word = false;
                // Lowercasing first lets "OF" or "And" match the small-word list and leaves the
                // rest of each word lowercase.
                s[i] = s[i].toLowerCase();
                for(int k=0; k<small_words.length; k++) {
                    if(s[i].equals(small_words[k])) {
                        small_word = true;
                        break;
                    }
                }

                // The empty check keeps charAt(0) from throwing on the empty pieces split leaves
                // between double spaces.
                if(small_word || s[i].isEmpty()) {
                    buf.append(s[i]);
                } else {
                    cW =  s[i].charAt(0) + "";
                    cW = cW.toUpperCase();
                    buf.append(cW + s[i].substring(1));
                }
            }

            capName = buf.toString();
        }

        /**
         * Names no longer than maxCharsAtLine stay on one line. Otherwise at most three words are
         * split over two lines, and any fourth or later word is dropped.
         */
        public void splitNameByTwoLines() { //Разбивает название на две строки
            if(name.length() <= maxCharsAtLine) {
                name1 = name;
                name2 = "";
                return;
            }

            String[] s = name.split(" ");
            if(s.length == 1) {
                name1 = name;
                name2 = "";
            } else if(s.length == 2) {
                name1 = s[0];
                name2 = s[1];
            } else if(s.length >= 3) {
                // The two word lengths leave out the joining space, so a strict less-than means
                // the joined line is at most maxCharsAtLine. With a limit of 16, "Parallel Worlds
                // Saga" (20 characters) gives name1 "Parallel Worlds" (15) and name2 "Saga".
                if(s[0].length() + s[1].length() < maxCharsAtLine) {
                    name1 = s[0] + " " + s[1];
                    name2 = s[2];
                } else if(s[1].length() + s[2].length() < maxCharsAtLine) {
                    name1 = s[0];
                    name2 = s[1] + " " +s[2];
                } else {
                    name1 = s[0];
                    name2 = s[1];
                }
            }
        }
    }

    /**
     * Holds the accepted App objects in an untyped list, so getApp casts on the way out.
     */
    public class Apps {
        public ArrayList apps;

        public Apps() {
            apps = new ArrayList();
        }

        public void addApp(App app) {
            // Skips the entry whose id equals thisAppId. Keeps a type only when it matches
            // supportedAppType or that setting is "any". Display names are computed just before
            // the entry is stored.
            if(!app.id.equals(thisAppId) && (app.type.equals(supportedAppType) || supportedAppType.equals("any"))) {
                app.capName();
                app.splitNameByTwoLines();
                apps.add(app);
            }
        }

        public App getApp(int index) {
            return ((App)apps.get(index));
        }

        public int getSize() {
            return apps.size();
        }
    }

    public String supportedAppType;
    public String thisAppId;

    /**
     * Indices of the entries in each display slot, starting at 0 to 5 until one of the index
     * methods chains them.
     */
    public int appIndex1;
    public int appIndex2;
    public int appIndex3;
    public int appIndex4;
    public int appIndex5;
    public int appIndex6;

    public int maxCharsAtLine;

    public int moreGamesDensity;
    public int flatBannersDensity;

    /**
     * Number of slots filled and loaded. Slots 1 and 2 are always used, and slots 3 to 6 only when
     * this count reaches them.
     */
    public int viewBannersCount;

    public MyAds(Context context, String thisAppId, String supportedAppType,
                 int moreGamesDensity, int flatBannersDensity, int maxCharsAtLine, int viewBannersCount) {
        this.viewBannersCount = viewBannersCount;

        this.maxCharsAtLine = maxCharsAtLine;

        this.moreGamesDensity = moreGamesDensity;
        this.flatBannersDensity = flatBannersDensity;

        this.thisAppId = thisAppId;
        this.supportedAppType = supportedAppType;

        adsReadyForShow = false;

        appIndex1 = 0;
        appIndex2 = 1;
        appIndex3 = 2;
        appIndex4 = 3;
        appIndex5 = 4;
        appIndex6 = 5;

        apps = getIndexFileFromAssets(context);
    }

    public void clearAppImages() {
        if(appBitmap1 != null) appBitmap1.recycle();
        if(appBitmap2 != null) appBitmap2.recycle();
        if(appBitmap3 != null) appBitmap3.recycle();
        if(appBitmap4 != null) appBitmap4.recycle();
        if(appBitmap5 != null) appBitmap5.recycle();
        if(appBitmap6 != null) appBitmap6.recycle();
    }

    /**
     * Walks the XML with a pull parser. Each app start tag creates an App from its attributes, and
     * the matching end tag hands it to addApp. Start tags with other names are ignored.
     */
    public final Apps getIndexFileFromAssets(Context context) {

        Apps apps = new Apps();

        try {
            XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
            pullFactory.setNamespaceAware(true);
            XmlPullParser parser = pullFactory.newPullParser();

            AssetManager am = context.getAssets();
            InputStream is = am.open("moregames/index.txt");

            parser.setInput(is, "UTF-8");

            int eventType = parser.getEventType();

            try {
                App app = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    // Advancing before the checks consumes the initial START_DOCUMENT event.
                    // next() reports only start tags, end tags, text and the document end.
                    eventType = parser.next();

                    if ((eventType == XmlPullParser.TEXT) || (eventType == XmlPullParser.END_DOCUMENT)) {
                        continue;
                    } else if (eventType == XmlPullParser.START_DOCUMENT) {
                        continue;
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (parser.getName().equals("app")) {
                            apps.addApp(app);
                        }
                        continue;
                    }

                    if (parser.getName().equals("app")) {

                        app = new App();

                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String name = parser.getAttributeName(i);
                            String value = parser.getAttributeValue(i);

                            if (name.equals("id"))
                                app.id = value;
                            if (name.equals("name"))
                                app.name = value;
                            if (name.equals("image"))
                                app.image = value;
                            if (name.equals("type"))
                                app.type = value;
                            if (name.equals("url"))
                                app.url = value;
                            if (name.equals("text"))
                                app.text = value;
                            if (name.equals("version"))
                                app.version = Integer.parseInt(value);
                        }
                    }

                }
            } catch (Exception e) {
                // Any failure while parsing drops the partial list. The caller gets null rather
                // than some of the entries.
                is.close();
                return null;
            }
            is.close();
        } catch (Exception e) {
            return null;
        }


        return apps;

    }

    /**
     * Wraps past the end. For example, with 5 apps, index 4 gives 0.
     */
    public final int getNextAppIndex(int currentIndex) {
        currentIndex = (currentIndex + 1) % apps.getSize();
        return currentIndex;
    }
    /**
     * Each slot follows the one before. When the list is shorter than the slot count, entries
     * repeat. With 3 apps, index 2 and 4 slots, slots 2 to 4 get 0, 1 and 2.
     */
    public final void calcNextAppIndex(int index) {
        appIndex2 = getNextAppIndex(index);
        if(viewBannersCount >= 3) appIndex3 = getNextAppIndex(appIndex2);
        if(viewBannersCount >= 4) appIndex4 = getNextAppIndex(appIndex3);
        if(viewBannersCount >= 5) appIndex5 = getNextAppIndex(appIndex4);
        if(viewBannersCount == 6) appIndex6 = getNextAppIndex(appIndex5);
    }

    public void generateFirstAppIndex(Context context) {
        // Picks a start from the last viewBannersCount positions. For example, with 10 apps and 4
        // slots the result is 6 to 9. The floor remainder wraps to the list's end when the slot
        // count exceeds the list size.
        appIndex1 = Math.floorMod(apps.getSize() - 1 - (int)(Math.random() * viewBannersCount), apps.getSize()); // appIndex1 prepeared to next

        calcNextAppIndex(appIndex1);
    }

    public void calcNextPageAppIndex(Context context, int goto_page) {
        // Starts the page at the entry after goto_page, wrapping. With 10 apps, goto_page 9 gives
        // 0.
        appIndex1 = (goto_page + 1) % apps.getSize();

        calcNextAppIndex(appIndex1);
    }

    /**
     * Old bitmaps are recycled first. Each slot is decoded in its own try, so one missing image
     * does not stop the others. Decoding uses loader.palette4444 as its options, after
     * initBitmapResizing with the game zoom.
     */
    public final void loadAppImages(Context context, Loader loader, Game game) {
        clearAppImages();

        loader.initBitmapResizing(game.zoom);

        if(apps == null) return;

        try {
            AssetManager am = context.getAssets();
            // The file name is "moregames/" plus the density prefix plus the entry's image. With
            // density 0 and image "x.png", that is "moregames/med_x.png".
            InputStream is =  am.open("moregames/" + DENSITY_PREFIX_FOR_IMAGES[moreGamesDensity] + apps.getApp(appIndex1).image);
            appBitmap1 = BitmapFactory.decodeStream(is, null, loader.palette4444);
            is.close();
        } catch (Exception ex) { }

        try {
            AssetManager am = context.getAssets();
            InputStream is =  am.open("moregames/" + DENSITY_PREFIX_FOR_IMAGES[moreGamesDensity] + apps.getApp(appIndex2).image);
            appBitmap2 = BitmapFactory.decodeStream(is, null, loader.palette4444);
            is.close();
        } catch (Exception ex) { }
        if(viewBannersCount >= 3) {
            try {
                AssetManager am = context.getAssets();
                InputStream is = am.open("moregames/" + DENSITY_PREFIX_FOR_IMAGES[moreGamesDensity] + apps.getApp(appIndex3).image);
                appBitmap3 = BitmapFactory.decodeStream(is, null, loader.palette4444);
                is.close();
            } catch (Exception ex) { }
        }
        if(viewBannersCount >= 4) {
            try {
                AssetManager am = context.getAssets();
                InputStream is = am.open("moregames/" + DENSITY_PREFIX_FOR_IMAGES[moreGamesDensity] + apps.getApp(appIndex4).image);
                appBitmap4 = BitmapFactory.decodeStream(is, null, loader.palette4444);
                is.close();
            } catch (Exception ex) { }
        }
        if(viewBannersCount >= 5) {
            try {
                AssetManager am = context.getAssets();
                InputStream is = am.open("moregames/" + DENSITY_PREFIX_FOR_IMAGES[moreGamesDensity] + apps.getApp(appIndex5).image);
                appBitmap5 = BitmapFactory.decodeStream(is, null, loader.palette4444);
                is.close();
            } catch (Exception ex) { }
        }
        if(viewBannersCount == 6) {
            try {
                AssetManager am = context.getAssets();
                InputStream is = am.open("moregames/" + DENSITY_PREFIX_FOR_IMAGES[moreGamesDensity] + apps.getApp(appIndex6).image);
                appBitmap6 = BitmapFactory.decodeStream(is, null, loader.palette4444);
                is.close();
            } catch (Exception ex) { }
        }
    }

    /**
     * Delegates to loadAppImages.
     */
    public void loadAppsImages(Context context, Loader loader, Game game) {
        loadAppImages(context, loader, game);
    }


}
