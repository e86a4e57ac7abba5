/*
 * Part of the stand-in for the app's backend server (see StoryServer), used for runs and tests
 * here: the catalogue read from the data file stubs/server/catalogue.json (categories, books,
 * VIP types, packages, campaigns, tasks and the server's own texts and amounts).
 */
package server;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

public class Catalogue {

    public String appName;
    public String about;
    public String help;
    /** 注册赠送、每日签到、使用邀请码各得的智慧果 */
    public int registerGains;
    public int signinGains;
    public int inviteGains;
    /** 每个新账号的邀请码个数 */
    public int invitesPerUser;
    /** 每个账号最多绑定的设备数 */
    public int maxDevices;
    /** 上架多少天内算新书 */
    public int newBookDays;
    public List<Category> categories = new ArrayList<Category>();
    public List<Book> books = new ArrayList<Book>();
    public List<VipType> vipTypes = new ArrayList<VipType>();
    public List<Pack> packages = new ArrayList<Pack>();
    public List<Act> activities = new ArrayList<Act>();
    public List<Task> tasks = new ArrayList<Task>();

    public static class Category {
        public String cateId;
        public String cname;
        /** 成长曲线的维度: IQ, EQ 或 Idea */
        public String growth;
        public List<Category> children = new ArrayList<Category>();
    }

    public static class Book {
        public String bookId;
        /** 子分类 */
        public String cateId;
        public String namezh;
        public String nameen;
        public String introductionzh;
        public String price;
        public String nowPrice;
        /** 兑换所需智慧果, "0" = 不能兑换 */
        public String gains;
        /** 未拥有时的标签 (ScaleView.Label) */
        public String onlyType;
        public String language;
        public String definition;
        public String bookSupper;
        public int pages;
        /** 上架日期: 几天前 */
        public int addedDaysAgo;
        /** 排行榜的起始热度 */
        public int hot;
    }

    public static class VipType {
        public String typeId;
        public String name;
        public String price;
        public int days;
    }

    public static class Pack {
        public String cateId;
        public String cname;
        public String intro;
        public String price;
        public String nowPrice;
        public List<String> books = new ArrayList<String>();
    }

    public static class Act {
        public int aid;
        public String aName;
        public String cname;
        /** detailsPic, dayYear, packPage, voteShow, rechargeShow */
        public String cmdName;
        public String typeId;
        public String price;
        /** 联网时推送的活动 */
        public boolean push;
    }

    public static class Task {
        public String taskId;
        public String tname;
        public String taskNature;
        public String taskExplain;
        /** profile, read, download, like, invite, phone, signin */
        public String rule;
        public int count;
        public int gains;
    }

    public static Catalogue load(String path) throws java.io.IOException {
        Reader r = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8);
        try {
            return new Gson().fromJson(r, Catalogue.class);
        } finally {
            r.close();
        }
    }

    public Book book(String bookId) {
        for (Book b : books) {
            if (b.bookId.equals(bookId)) {
                return b;
            }
        }
        return null;
    }

    /** 顶层分类, 或者子分类所在的顶层分类 */
    public Category top(String cateId) {
        for (Category c : categories) {
            if (c.cateId.equals(cateId)) {
                return c;
            }
            for (Category s : c.children) {
                if (s.cateId.equals(cateId)) {
                    return c;
                }
            }
        }
        return null;
    }

    public Category sub(String cateId) {
        for (Category c : categories) {
            for (Category s : c.children) {
                if (s.cateId.equals(cateId)) {
                    return s;
                }
            }
        }
        return null;
    }

    public Pack pack(String cateId) {
        for (Pack p : packages) {
            if (p.cateId.equals(cateId)) {
                return p;
            }
        }
        return null;
    }

    public VipType vipType(String typeId) {
        for (VipType v : vipTypes) {
            if (v.typeId.equals(typeId)) {
                return v;
            }
        }
        return null;
    }
}
