// Stand-in for the app's API server: its in-memory data (members, contacts, posts, uploads, entries, chat relay), seeded from seed.json.
package com.dormeza.stubserver;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class State {
    public static class Member {
        public int id, sex, category, pro, city, area;
        public String mobile, pwd, nickname, avatar, company, des;
    }

    public static class Post {
        public int id, mid;
        public long time;
        public String title = "", content = "";
        public List<String> pimg = new ArrayList<String>();
        public List<Integer> likes = new ArrayList<Integer>();
    }

    public static class Comment {
        public int id, pid, mid, cid;
        public long time;
        public String content;
        public boolean read;
    }

    /** A recruitment, supply-demand or activity entry; fields hold the form values (title, mobile, des, ...). */
    public static class Entry {
        public int id, mid, pro, city;
        public long time;
        public Map<String, String> fields = new LinkedHashMap<String, String>();
    }

    public static class Message {
        public long id;
        public String senderId, targetId, type, content;
        public long sentTime;
    }

    public static class RelaySession {
        public int mid;
        public boolean kicked;
    }

    public Map<String, String> categories, regions;
    public int service;
    public String launch;
    public List<Member> members;
    public List<Post> posts;
    public List<Comment> comments;
    public List<Entry> recruits, supplies, activities;
    /** viewer id -> (friend id -> the viewer's note name for that friend, "" for none) */
    public Map<Integer, Map<Integer, String>> friends = new HashMap<Integer, Map<Integer, String>>();
    /** blocker id -> ids it blocked */
    public Map<Integer, Set<Integer>> blocks = new HashMap<Integer, Set<Integer>>();
    public Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
    public Map<String, Integer> sessions = new HashMap<String, Integer>(), tokens = new HashMap<String, Integer>();
    public Map<String, RelaySession> relaySessions = new HashMap<String, RelaySession>();
    public List<Message> messages = new ArrayList<Message>();
    public Map<String, String> smsCodes = new HashMap<String, String>();
    public List<String> crashes = new ArrayList<String>();
    int nextMember, nextPost, nextComment, nextEntry, nextUpload = 1;
    long nextMessage = 1;

    private static class Seed {
        Map<String, String> categories, regions;
        int service;
        String launch;
        List<Member> members;
        List<Post> posts;
        List<Comment> comments;
        List<Entry> recruits, supplies, activities;
        List<String[]> friends;
        List<int[]> blocks;
    }

    static State load() {
        Reader in = new InputStreamReader(State.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8);
        Seed seed = new Gson().fromJson(in, Seed.class);
        State s = new State();
        s.categories = seed.categories;
        s.regions = seed.regions;
        s.service = seed.service;
        s.members = seed.members;
        s.posts = seed.posts;
        s.comments = seed.comments;
        s.recruits = seed.recruits;
        s.supplies = seed.supplies;
        s.activities = seed.activities;
        for (String[] f : seed.friends) {
            s.addFriends(Integer.parseInt(f[0]), Integer.parseInt(f[1]));
            if (f.length > 2) s.friends.get(Integer.parseInt(f[0])).put(Integer.parseInt(f[1]), f[2]);
        }
        for (int[] b : seed.blocks) s.blocked(b[0]).add(b[1]);
        // seed times are minutes before start; pictures are colours turned into stored PNGs
        long now = System.currentTimeMillis();
        s.launch = s.picture(seed.launch, 360, 640);
        for (Member m : s.members) {
            m.avatar = s.picture(m.avatar, 96, 96);
            s.nextMember = Math.max(s.nextMember, m.id + 1);
        }
        for (Post p : s.posts) {
            p.time = now - p.time * 60000;
            for (int i = 0; i < p.pimg.size(); i++) p.pimg.set(i, s.picture(p.pimg.get(i), 160, 120));
            s.nextPost = Math.max(s.nextPost, p.id + 1);
        }
        for (Comment c : s.comments) {
            c.time = now - c.time * 60000;
            s.nextComment = Math.max(s.nextComment, c.id + 1);
        }
        for (List<Entry> list : Arrays.asList(s.recruits, s.supplies, s.activities))
            for (Entry e : list) {
                e.time = now - e.time * 60000;
                s.nextEntry = Math.max(s.nextEntry, e.id + 1);
            }
        return s;
    }

    String picture(String colour, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(colour.substring(1), 16);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return store(out.toByteArray(), ".png");
    }

    /** Keeps an uploaded file and returns its path, e.g. /upload/7.jpg. */
    public String store(byte[] bytes, String ext) {
        String path = "/upload/" + (nextUpload++) + ext;
        uploads.put(path, bytes);
        return path;
    }

    public Member member(Integer id) {
        if (id != null) for (Member m : members) if (m.id == id) return m;
        return null;
    }

    public Member byMobile(String mobile) {
        for (Member m : members) if (m.mobile.equals(mobile)) return m;
        return null;
    }

    public Post post(int id) {
        for (Post p : posts) if (p.id == id) return p;
        return null;
    }

    public Comment comment(int id) {
        for (Comment c : comments) if (c.id == id) return c;
        return null;
    }

    Map<Integer, String> friendsOf(int id) {
        if (!friends.containsKey(id)) friends.put(id, new LinkedHashMap<Integer, String>());
        return friends.get(id);
    }

    Set<Integer> blocked(int id) {
        if (!blocks.containsKey(id)) blocks.put(id, new LinkedHashSet<Integer>());
        return blocks.get(id);
    }

    void addFriends(int a, int b) {
        if (!friendsOf(a).containsKey(b)) friendsOf(a).put(b, "");
        if (!friendsOf(b).containsKey(a)) friendsOf(b).put(a, "");
    }

    void removeFriends(int a, int b) {
        friendsOf(a).remove(b);
        friendsOf(b).remove(a);
    }

    /** other as seen by viewer: 0 friend, 1 blocked by the viewer, 2 the other blocked the viewer, 3 not a contact. */
    public int status(int viewer, int other) {
        if (blocked(viewer).contains(other)) return 1;
        if (blocked(other).contains(viewer)) return 2;
        return friendsOf(viewer).containsKey(other) ? 0 : 3;
    }

    /** The viewer's note name for other, "" when none. */
    public String note(int viewer, int other) {
        String n = friendsOf(viewer).get(other);
        return n == null ? "" : n;
    }

    /** Comments by others on the post that its author has not read yet. */
    public int unread(Post p) {
        int n = 0;
        for (Comment c : comments) if (c.pid == p.id && !c.read) n++;
        return n;
    }
}
