/*
 * Holds one app's configuration (title, user agent, injected css and js, search, color, url
 * pattern lists, and tab, drawer and menu entries) and lets it and its Part and Menu entries
 * travel through Android Parcels. Each Parcelable pairs writeToParcel with a Creator whose
 * fromParcel reads the same values in the same order, so a field added to one side must be added
 * to the other at the same position. Part and Menu share one labelling rule: a blank name falls
 * back to the url.
 */
package cc.galvivan.miniset.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class App implements Parcelable {

    private String ver;
    private String title;
    private String desc;
    private String author;
    /**
     * Tabs and drawer start as empty lists and have no setters, so the only way to fill them is
     * through the list each getter returns; neither is written to a parcel.
     */
    private List<App.Part> tabs = new ArrayList<>();
    private List<App.Part> drawer = new ArrayList<>();
    private String ua;
    /**
     * Unlike the lists around it, menu starts null and has no setter or parcel entry, so getMenu
     * returns null on an App built here or read back from a parcel.
     */
    private List<Menu> menu;
    private String css;
    private String js;
    private String color;
    private String search;
    /**
     * block and detail start empty, but the setters replace them with whatever list they get,
     * including null when a parcel held a null list.
     */
    private List<String> block = new ArrayList<>();
    private List<String> detail = new ArrayList<>();

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public List<App.Part> getTabs() {
        return tabs;
    }

    public void setCss(String css) {
        this.css = css;
    }

    public String getCss() {
        return css;
    }

    public void setJs(String js) {
        this.js = js;
    }

    public String getJs() {
        return js;
    }

    public void setBlock(List<String> block) {
        this.block = block;
    }

    public List<String> getBlock() {
        return block;
    }

    public void setDetail(List<String> detail) {
        this.detail = detail;
    }

    public List<String> getDetail() {
        return detail;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public String getUa() {
        return ua;
    }

    public String getDesc() {
        return desc;
    }

    public List<Menu> getMenu() {
        return menu;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public String getSearch() {
        return search;
    }

    public List<Part> getDrawer() {
        return drawer;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public static class Part implements Parcelable {

        private String name;
        private String url;
        private String js;
        private String css;

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Returns url when name is null or empty: name "" with url "a/b" gives "a/b", and with
         * both null the label is null.
         */
        public String getLabel() {
            return TextUtils.isEmpty(name) ? url : name;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setJs(String js) {
            this.js = js;
        }

        public String getJs() {
            return js;
        }

        public void setCss(String css) {
            this.css = css;
        }

        public String getCss() {
            return css;
        }

        /**
         * Unlike getLabel, this gives the raw name, so a Part with no name prints as null.
         */
        public String toString() {
            return name;
        }

        public boolean isUrlEmpty() {
            return TextUtils.isEmpty(url);
        }

        public static final Parcelable.Creator<Part> CREATOR = new Parcelable.Creator<Part>() {
            public Part createFromParcel(Parcel in) {
                return fromParcel(in);
            }

            public Part[] newArray(int size) {
                return createArray(size);
            }

            // Reads name, url, css, js in exactly the order writeToParcel writes them; swapping
            // any two reads would put values into the wrong fields.
            public Part fromParcel(Parcel p) {
                Part part = new Part();
                part.setName(p.readString());
                part.setUrl(p.readString());
                part.setCss(p.readString());
                part.setJs(p.readString());
                return part;
            }

            public Part[] createArray(int size) {
                return new Part[size];
            }
        };

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel p, int flags) {
            p.writeString(name);
            p.writeString(url);
            p.writeString(css);
            p.writeString(js);
        }
    }

    public static class Menu implements Parcelable {

        private String name;
        private String url;
        private String js;

        public void setName(String name) {
            this.name = name;
        }

        public String getLabel() {
            return TextUtils.isEmpty(name) ? url : name;
        }

        public void setJs(String js) {
            this.js = js;
        }

        public String getJs() {
            return js;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }


        public static final Parcelable.Creator<Menu> CREATOR = new Parcelable.Creator<Menu>() {
            public Menu createFromParcel(Parcel in) {
                return fromParcel(in);
            }

            public Menu[] newArray(int size) {
                return createArray(size);
            }

            // Reads name, url, js in the order Menu.writeToParcel writes them.
            public Menu fromParcel(Parcel p) {
                Menu menu = new Menu();
                menu.setName(p.readString());
                menu.setUrl(p.readString());
                menu.setJs(p.readString());
                return menu;
            }

            public Menu[] createArray(int size) {
                return new App.Menu[size];
            }
        };

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel p, int flags) {
            p.writeString(name);
            p.writeString(url);
            p.writeString(js);
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes only title, ua, css, js, search, color and the block and detail lists, so an App read
     * back has empty tabs and drawer and null desc and menu.
     */
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(title);
        p.writeString(ua);
        p.writeString(css);
        p.writeString(js);
        p.writeString(search);
        p.writeString(color);
        p.writeStringList(block);
        p.writeStringList(detail);
    }

    public static final Parcelable.Creator<App> CREATOR = new Parcelable.Creator<App>() {
        public App createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        public App[] newArray(int size) {
            return createArray(size);
        }

        // Reads the six strings, then the two lists, in write order; each list comes back as a new
        // ArrayList, or null if null was written.
        public App fromParcel(Parcel p) {
            App app = new App();
            app.setTitle(p.readString());
            app.setUa(p.readString());
            app.setCss(p.readString());
            app.setJs(p.readString());
            app.setSearch(p.readString());
            app.setColor(p.readString());
            app.setBlock(p.createStringArrayList());
            app.setDetail(p.createStringArrayList());
            return app;
        }

        public App[] createArray(int size) {
            return new App[size];
        }
    };

}
