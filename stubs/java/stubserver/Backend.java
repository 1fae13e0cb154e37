// Stand-in for the app's backend server: its data and the endpoints of the app's api/*Api.java.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.lanvotia.colavideo.model.Category;
import com.lanvotia.colavideo.model.Comment;
import com.lanvotia.colavideo.model.HotSearch;
import com.lanvotia.colavideo.model.LabelInfo;
import com.lanvotia.colavideo.model.Page;
import com.lanvotia.colavideo.model.PageResult;
import com.lanvotia.colavideo.model.PersonalInfo;
import com.lanvotia.colavideo.model.PlayHistory;
import com.lanvotia.colavideo.model.Post;
import com.lanvotia.colavideo.model.Result;
import com.lanvotia.colavideo.model.SearchNum;
import com.lanvotia.colavideo.model.SearchRecommend;
import com.lanvotia.colavideo.model.SearchResult;
import com.lanvotia.colavideo.model.UpdateInfo;
import com.lanvotia.colavideo.model.UploadParams;
import com.lanvotia.colavideo.model.UserInfo;
import com.lanvotia.colavideo.model.UserProfile;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

class Backend {
    private static final long HOUR = 3600_000L;

    /** A like, collection, follow, play-history or comment-like row: user -> target. */
    static class Rel {
        int id;
        Integer userId;
        int target;
        long time;
    }

    private final StubServer server;
    private final Gson gson;
    private final Random random = new Random();
    final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, String[]> sessions = new HashMap<>();
    private final Map<Integer, UserInfo> users = new LinkedHashMap<>();
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private final List<Rel> praises = new ArrayList<>(), collections = new ArrayList<>(),
            follows = new ArrayList<>(), histories = new ArrayList<>(), commentLikes = new ArrayList<>();
    private final Map<String, String> uploadAuth = new HashMap<>();
    private final Map<String, String> videos = new HashMap<>();
    private final List<Category> categories;
    private final List<LabelInfo> labels;
    private final List<HotSearch> hotSearch;
    private final List<SearchRecommend> recommends;
    private final UpdateInfo updateInfo;
    private final String strings;
    private int nextId = 1000;

    Backend(StubServer server, String seedJson) {
        this.server = server;
        gson = new GsonBuilder().registerTypeAdapter(Date.class, new TypeAdapter<Date>() {
            @Override
            public void write(JsonWriter out, Date d) throws IOException {
                if (d == null) out.nullValue();
                else out.value(d.getTime());
            }

            @Override
            public Date read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                return new Date(in.nextLong());
            }
        }).create();
        JsonObject seed = new JsonParser().parse(seedJson).getAsJsonObject();
        long now = System.currentTimeMillis();
        categories = list(seed, "categories", Category[].class);
        labels = list(seed, "labels", LabelInfo[].class);
        hotSearch = list(seed, "hotSearch", HotSearch[].class);
        recommends = list(seed, "recommends", SearchRecommend[].class);
        updateInfo = gson.fromJson(seed.get("updateInfo"), UpdateInfo.class);
        JsonElement s = seed.get("strings");
        strings = s.isJsonPrimitive() ? s.getAsString() : gson.toJson(s);
        for (JsonElement e : seed.getAsJsonArray("users")) {
            UserInfo u = gson.fromJson(e, UserInfo.class);
            u.setRegistTime(ago(e, now));
            users.put(u.getId(), u);
            server.placeholder(u.getIcon());
        }
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            Post p = gson.fromJson(e, Post.class);
            p.setCreateTime(ago(e, now));
            posts.put(p.getId(), p);
            server.placeholder(p.getImg());
            server.placeholder(p.getUrl());
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            Comment c = gson.fromJson(e, Comment.class);
            c.setCreateTime(ago(e, now));
            comments.put(c.getId(), c);
        }
        for (Category c : categories) server.placeholder(c.getImg());
        rels(seed, "follows", "followId", follows, now);
        rels(seed, "praises", "postId", praises, now);
        rels(seed, "collections", "postId", collections, now);
        for (Set<Integer> ids : Arrays.asList(users.keySet(), posts.keySet(), comments.keySet())) {
            for (int id : ids) nextId = Math.max(nextId, id + 1);
        }
    }

    private <T> List<T> list(JsonObject seed, String key, Class<T[]> cls) {
        return new ArrayList<>(Arrays.asList(gson.fromJson(seed.get(key), cls)));
    }

    private static Date ago(JsonElement e, long now) {
        JsonElement h = e.getAsJsonObject().get("hoursAgo");
        return new Date(now - (h == null ? 0 : (long) (h.getAsDouble() * HOUR)));
    }

    private void rels(JsonObject seed, String key, String targetKey, List<Rel> into, long now) {
        if (!seed.has(key)) return;
        for (JsonElement e : seed.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject();
            add(into, o.get("userId").getAsInt(), o.get(targetKey).getAsInt()).time = ago(e, now).getTime();
        }
    }

    private Rel add(List<Rel> into, Integer userId, int target) {
        Rel r = new Rel();
        r.id = nextId++;
        r.userId = userId;
        r.target = target;
        r.time = System.currentTimeMillis();
        into.add(r);
        return r;
    }

    private static Rel find(List<Rel> in, Integer userId, int target) {
        if (userId == null) return null;
        for (Rel r : in) if (userId.equals(r.userId) && r.target == target) return r;
        return null;
    }

    private static Rel byId(List<Rel> in, Integer id) {
        for (Rel r : in) if (id != null && r.id == id) return r;
        return null;
    }

    private static int count(List<Rel> in, Predicate<Rel> p) {
        return (int) in.stream().filter(p).count();
    }

    // ---- envelope and parameters ----

    private static <T> Result<T> ok(T data) {
        Result<T> r = new Result<>();
        r.success = true;
        r.data = data;
        return r;
    }

    private static <T> Result<T> fail(String error) {
        Result<T> r = new Result<>();
        r.error = error;
        return r;
    }

    private static Integer i(StubServer.Req r, String k) {
        try {
            return Integer.valueOf(r.p.get(k).trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String s(StubServer.Req r, String k) {
        String v = r.p.get(k);
        return v == null || v.isEmpty() ? null : v;
    }

    private static int nz(Integer v) {
        return v == null ? 0 : v;
    }

    private <T> PageResult<T> page(StubServer.Req r, List<T> all) {
        int cur = Math.max(1, nz(i(r, "currentPage")));
        int size = nz(i(r, "pageNumber")) > 0 ? i(r, "pageNumber") : 20;
        int from = Math.min(all.size(), (cur - 1) * size);
        PageResult<T> pr = new PageResult<>();
        pr.pp = new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
        pr.page = new Page();
        pr.page.setCurrentPage(cur);
        pr.page.setPageNumber(size);
        pr.page.setTotalNumber(all.size());
        return pr;
    }

    private <T> T copy(T o, Class<T> cls) {
        return gson.fromJson(gson.toJson(o), cls);
    }

    /** Sets the request's fields named in keys on a copy of o; an empty value clears the field. */
    private <T> T merge(T o, Class<T> cls, StubServer.Req r, String... keys) {
        JsonObject j = gson.toJsonTree(o).getAsJsonObject();
        for (String k : keys) {
            if (r.p.containsKey(k)) {
                if (r.p.get(k).isEmpty()) j.add(k, JsonNull.INSTANCE);
                else j.addProperty(k, r.p.get(k));
            }
        }
        return gson.fromJson(j, cls);
    }

    // ---- views ----

    private UserInfo pubUser(Integer id) {
        UserInfo u = id == null ? null : users.get(id);
        if (u == null) return null;
        UserInfo v = copy(u, UserInfo.class);
        v.setPassword(null);
        v.setPostNum((int) posts.values().stream().filter(p -> id.equals(p.getUserId()) && visible(p)).count());
        v.setFollowNum(count(follows, f -> id.equals(f.userId)));
        v.setFansNum(count(follows, f -> f.target == id));
        return v;
    }

    private static boolean visible(Post p) {
        return p.getState() != null && p.getState() == 1;
    }

    private Post view(Post p, Integer viewer) {
        Post v = copy(p, Post.class);
        int id = p.getId();
        v.setUserInfo(pubUser(p.getUserId()));
        for (Category c : categories) if (c.getId().equals(p.getCategoryId())) v.setCategoryInfo(c);
        v.setLabelInfos(labelsOf(p.getLabelId()));
        v.setUrl(videos.getOrDefault(p.getUrl(), p.getUrl()));
        v.setPlayNum(nz(p.getPlayNum()));
        v.setShareNum(nz(p.getShareNum()));
        v.setPraiseNum(nz(p.getPraiseNum()) + count(praises, x -> x.target == id));
        v.setCollectionNum(nz(p.getCollectionNum()) + count(collections, x -> x.target == id));
        v.setCommentNum((int) comments.values().stream().filter(c -> Integer.valueOf(id).equals(c.getPostId())).count());
        v.setRecommend(Boolean.TRUE.equals(p.getRecommend()));
        Rel praise = find(praises, viewer, id), collection = find(collections, viewer, id);
        v.setPraiseId(praise == null ? null : praise.id);
        v.setCollectionId(collection == null ? null : collection.id);
        return v;
    }

    private List<LabelInfo> labelsOf(String ids) {
        List<LabelInfo> out = new ArrayList<>();
        if (ids == null) return out;
        for (String id : ids.split(",")) {
            for (LabelInfo l : labels) if (String.valueOf(l.getId()).equals(id.trim())) out.add(l);
        }
        return out;
    }

    private Comment cview(Comment c, Integer viewer, boolean subs, boolean post) {
        Comment v = copy(c, Comment.class);
        int id = c.getId();
        v.setUserInfo(pubUser(c.getUserId()));
        v.setToUserInfo(pubUser(c.getToUserId()));
        v.setPraiseNum(nz(c.getPraiseNum()) + count(commentLikes, x -> x.target == id));
        Rel like = find(commentLikes, viewer, id);
        v.setPraiseId(like == null ? null : like.id);
        List<Comment> replies = newest(comments.values(), x -> Integer.valueOf(id).equals(x.getCommentId()), Comment::getCreateTime, Comment::getId);
        v.setCommentNum(replies.size());
        if (subs) v.setSubComments(replies.stream().map(x -> cview(x, viewer, false, false)).collect(Collectors.toList()));
        if (post && posts.containsKey(c.getPostId())) v.setPostInfo(view(posts.get(c.getPostId()), viewer));
        return v;
    }

    private static <T> List<T> newest(java.util.Collection<T> all, Predicate<T> p,
                                      java.util.function.Function<T, Date> time, ToIntFunction<T> id) {
        return all.stream().filter(p)
                .sorted(Comparator.comparing(time, Comparator.nullsFirst(Comparator.<Date>naturalOrder()))
                        .thenComparingInt(id).reversed())
                .collect(Collectors.toList());
    }

    private List<Post> postList(Predicate<Post> p, Integer viewer) {
        return newest(posts.values(), p, Post::getCreateTime, Post::getId).stream()
                .map(x -> view(x, viewer)).collect(Collectors.toList());
    }

    /** Posts of the rows of rels belonging to userId, latest row first. */
    private List<Post> relPosts(List<Rel> rels, Integer userId) {
        return rels.stream().filter(x -> userId != null && userId.equals(x.userId) && posts.containsKey(x.target)
                && visible(posts.get(x.target)))
                .sorted(Comparator.comparingLong((Rel x) -> x.time).thenComparingInt(x -> x.id).reversed())
                .map(x -> view(posts.get(x.target), userId)).collect(Collectors.toList());
    }

    // ---- dispatch ----

    String call(StubServer.Req r) {
        if ("postInfo/parse".equals(r.path)) return gson.toJson(parse(s(r, "url")));
        synchronized (this) {
            Result<?> res = handle(r);
            return res == null ? null : gson.toJson(res);
        }
    }

    synchronized boolean storeVideo(String videoId, String auth, byte[] data) {
        if (auth == null || !auth.equals(uploadAuth.get(videoId))) return false;
        videos.put(videoId, server.store(videoId + ".mp4", data));
        uploadAuth.remove(videoId);
        StubServer.log("stored video " + videoId + " (" + data.length + " bytes)");
        return true;
    }

    private Result<?> handle(StubServer.Req r) {
        Integer userId = i(r, "userId");
        switch (r.path) {
            // ---- common ----
            case "assets/uploadFile": {
                if (r.file == null || r.file.data.length == 0) return fail("没有文件");
                String fn = r.file.fileName == null ? "" : r.file.fileName;
                String ext = fn.matches(".*\\.[A-Za-z0-9]{1,5}") ? fn.substring(fn.lastIndexOf('.')) : ".jpg";
                return ok(new String[]{server.store("img" + (nextId++) + ext, r.file.data)});
            }
            case "updateInfo/getUpdateInfo":
                return Integer.valueOf(1).equals(i(r, "id")) ? ok(updateInfo) : fail("没有更新信息");
            case "strings/get":
                return ok(strings);
            case "deviceInfo/registerDevice":
                StubServer.log("device " + r.p);
                return ok("ok");
            case "categoryInfo/all":
                return ok(categories);
            case "labelInfo/all":
                return ok(labels);
            case "hotSearch/all": {
                List<HotSearch> l = new ArrayList<>(hotSearch);
                l.sort(Comparator.comparingInt(h -> nz(h.getSortLev())));
                return ok(l);
            }
            case "wonderfulRecommend/all":
                return ok(recommends);

            // ---- post lists ----
            case "postInfo/allPostInfoByPage":
                return ok(page(r, postList(Backend::visible, userId)));
            case "postInfo/recommendPostInfoByPage":
                return ok(page(r, postList(p -> visible(p) && Boolean.TRUE.equals(p.getRecommend()), userId)));
            case "postInfo/hotPostInfoByPage": {
                List<Post> l = postList(Backend::visible, userId);
                l.sort(Comparator.comparingInt((Post p) -> p.getPlayNum()).reversed());
                return ok(page(r, l));
            }
            case "postInfo/userPostByPage":
                return ok(page(r, postList(p -> visible(p) && p.getUserId().equals(userId), null)));
            case "postInfo/postsPraisedPage":
                return ok(page(r, relPosts(praises, userId)));
            case "collectionInfo/userCollection":
                return ok(page(r, relPosts(collections, userId)));
            case "postInfo/allPostByLabelByPage": {
                String label = String.valueOf(i(r, "labelId"));
                return ok(page(r, postList(p -> visible(p) && p.getLabelId() != null
                        && Arrays.asList(p.getLabelId().replace(" ", "").split(",")).contains(label), userId)));
            }
            case "categoryInfo/allPostInfoByCategoryIdByPage": {
                Integer cat = i(r, "id");
                return ok(page(r, postList(p -> visible(p) && cat != null && cat.equals(p.getCategoryId()), userId)));
            }
            case "reviewInfo/allPostInfoByState": {
                Integer state = i(r, "state");
                return ok(page(r, postList(p -> p.getUserId().equals(userId)
                        && (state == null || state.equals(p.getState())), userId)));
            }
            case "postInfo/page": {
                Integer state = i(r, "state");
                String title = s(r, "title");
                return ok(page(r, postList(p -> (state == null || state.equals(p.getState()))
                        && (title == null || (p.getTitle() != null && p.getTitle().contains(title))), null)));
            }
            case "postInfo/rank":
                return rank(r);
            case "searchInfo/searchPost": {
                String kw = s(r, "keyword");
                if (kw == null) return fail("请输入关键词");
                String k = kw.toLowerCase();
                List<Post> l = postList(p -> visible(p) && p.getTitle() != null && p.getTitle().toLowerCase().contains(k), userId);
                PageResult<Post> pr = page(r, l);
                SearchResult<Post> sr = new SearchResult<>();
                sr.pp = pr.pp;
                sr.page = pr.page;
                sr.searchNum = new SearchNum();
                sr.searchNum.setPostNum(l.size());
                sr.searchNum.setUserNum((int) users.values().stream()
                        .filter(u -> u.getNickname() != null && u.getNickname().toLowerCase().contains(k)).count());
                return ok(sr);
            }

            // ---- posts ----
            case "postInfo/detail": {
                Post p = posts.get(i(r, "id"));
                return p == null ? fail("视频不存在") : ok(view(p, userId));
            }
            case "postInfo/createUpload": {
                UploadParams up = new UploadParams();
                up.setVideoId("v" + (nextId++) + Integer.toHexString(random.nextInt(0xffff)));
                up.setUploadAuth(UUID.randomUUID().toString());
                up.setUploadAddress(StubServer.BASE + "vod/upload/" + up.getVideoId());
                uploadAuth.put(up.getVideoId(), up.getUploadAuth());
                return ok(up);
            }
            case "postInfo/save": {
                if (!users.containsKey(userId)) return fail("用户不存在");
                if (s(r, "url") == null) return fail("缺少视频地址");
                Post p = merge(new Post(), Post.class, r, "userId", "title", "img", "url", "postType", "duration",
                        "originUrl", "phoneName", "labelId", "categoryId", "state", "recommend");
                p.setId(nextId++);
                if (p.getState() == null) p.setState(0);
                p.setCreateTime(new Date());
                posts.put(p.getId(), p);
                StubServer.log("post " + p.getId() + " saved, state " + p.getState());
                return ok(String.valueOf(p.getId()));
            }
            case "postInfo/update": {
                Post p = posts.get(i(r, "id"));
                if (p == null) return fail("视频不存在");
                posts.put(p.getId(), merge(p, Post.class, r, "title", "img", "url", "categoryId", "labelId",
                        "state", "recommend", "duration", "originUrl", "phoneName", "postType"));
                return ok("ok");
            }
            case "postInfo/del":
                return posts.remove(i(r, "id")) == null ? fail("视频不存在") : ok("ok");
            case "postInfo/updateNum": {
                Post p = posts.get(i(r, "id"));
                if (p == null) return fail("视频不存在");
                p.setShareNum(nz(p.getShareNum()) + nz(i(r, "shareNum")));
                p.setPlayNum(nz(p.getPlayNum()) + nz(i(r, "playNum")));
                return ok("ok");
            }
            case "reviewInfo/reviewNum":
                return ok((int) posts.values().stream().filter(p -> nz(p.getState()) == 0).count());
            case "reviewInfo/batchDelete":
            case "reviewInfo/batchReview": {
                List<Integer> ids = new ArrayList<>();
                for (String id : (r.p.getOrDefault("ids", "")).split(",")) {
                    try {
                        if (posts.containsKey(Integer.valueOf(id.trim()))) ids.add(Integer.valueOf(id.trim()));
                    } catch (NumberFormatException ignored) {
                    }
                }
                if (ids.isEmpty()) return fail("没有选择视频");
                Integer state = i(r, "state");
                if (r.path.endsWith("batchReview") && state == null) return fail("缺少状态");
                for (Integer id : ids) {
                    if (r.path.endsWith("batchDelete")) posts.remove(id);
                    else posts.get(id).setState(state);
                }
                return ok("ok");
            }

            // ---- likes, collections, history ----
            case "praiseInfo/save":
                return relSave(praises, userId, i(r, "postId"), posts.containsKey(i(r, "postId")));
            case "praiseInfo/del":
                return relDel(praises, i(r, "id"));
            case "collectionInfo/save":
                return relSave(collections, userId, i(r, "postId"), posts.containsKey(i(r, "postId")));
            case "collectionInfo/del":
                return relDel(collections, i(r, "id"));
            case "commentLikeInfo/save":
                return relSave(commentLikes, userId, i(r, "commentId"), comments.containsKey(i(r, "commentId")));
            case "commentLikeInfo/del":
                return relDel(commentLikes, i(r, "id"));
            case "followInfo/save":
                return relSave(follows, userId, i(r, "followId"), users.containsKey(i(r, "followId")));
            case "followInfo/del":
                return relDel(follows, i(r, "id"));
            case "followInfo/getOne": {
                Integer target = i(r, "followId");
                Rel f = target == null ? null : find(follows, userId, target);
                return f == null ? fail("未关注") : ok(f.id);
            }
            case "followInfo/userFollow": {
                List<UserInfo> l = new ArrayList<>();
                for (Rel f : newestRels(follows, x -> x.userId.equals(userId))) {
                    UserInfo u = pubUser(f.target);
                    if (u != null) {
                        u.setFollowId(f.id);
                        l.add(u);
                    }
                }
                return ok(page(r, l));
            }
            case "followInfo/userFans": {
                List<UserInfo> l = new ArrayList<>();
                for (Rel f : newestRels(follows, x -> userId != null && x.target == userId)) {
                    UserInfo u = pubUser(f.userId);
                    if (u != null) {
                        Rel back = find(follows, userId, f.userId);
                        u.setFollowId(back == null ? null : back.id);
                        l.add(u);
                    }
                }
                return ok(page(r, l));
            }
            case "playHistory/save": {
                Post p = posts.get(i(r, "postId"));
                if (p == null) return fail("视频不存在");
                p.setPlayNum(nz(p.getPlayNum()) + 1);
                if (users.containsKey(userId)) {
                    histories.remove(find(histories, userId, p.getId()));
                    add(histories, userId, p.getId());
                }
                return ok("ok");
            }
            case "playHistory/clearUserHistory":
                if (!users.containsKey(userId)) return fail("用户不存在");
                histories.removeIf(h -> h.userId.equals(userId));
                return ok("ok");
            case "playHistory/postInfo": {
                List<PlayHistory> l = new ArrayList<>();
                for (Rel h : newestRels(histories, x -> x.userId.equals(userId))) {
                    if (!posts.containsKey(h.target)) continue;
                    PlayHistory ph = new PlayHistory();
                    ph.setId(h.id);
                    ph.setUserId(h.userId);
                    ph.setPostId(h.target);
                    ph.setCreateTime(new Date(h.time));
                    ph.setPostInfo(view(posts.get(h.target), userId));
                    l.add(ph);
                }
                return ok(page(r, l));
            }

            // ---- comments ----
            case "commentInfo/save": {
                if (!users.containsKey(userId)) return fail("用户不存在");
                if (s(r, "content") == null || s(r, "content").trim().isEmpty()) return fail("评论内容不能为空");
                Comment c = new Comment();
                Integer parentId = i(r, "commentId");
                if (parentId != null) {
                    Comment parent = comments.get(parentId);
                    if (parent == null) return fail("评论不存在");
                    c.setCommentId(parentId);
                    c.setPostId(parent.getPostId());
                    c.setToUserId(i(r, "toUserId"));
                } else {
                    if (!posts.containsKey(i(r, "postId"))) return fail("视频不存在");
                    c.setPostId(i(r, "postId"));
                }
                c.setId(nextId++);
                c.setUserId(userId);
                c.setContent(s(r, "content"));
                c.setCreateTime(new Date());
                comments.put(c.getId(), c);
                return ok(cview(c, userId, false, false));
            }
            case "commentInfo/allByPostId": {
                Integer postId = i(r, "postId");
                return ok(page(r, newest(comments.values(), c -> c.getCommentId() == null && c.getPostId().equals(postId),
                        Comment::getCreateTime, Comment::getId).stream().map(c -> cview(c, userId, true, false))
                        .collect(Collectors.toList())));
            }
            case "commentInfo/allByCommentId": {
                Integer parent = i(r, "commentId");
                return ok(page(r, comments(c -> parent != null && parent.equals(c.getCommentId()), userId, false)));
            }
            case "commentInfo/allMyComment":
                return ok(page(r, comments(c -> c.getUserId().equals(userId), userId, true)));
            case "commentInfo/allReply":
                return ok(page(r, comments(c -> userId != null && !userId.equals(c.getUserId())
                        && (userId.equals(c.getToUserId()) || (c.getToUserId() == null && c.getCommentId() != null
                        && comments.containsKey(c.getCommentId())
                        && userId.equals(comments.get(c.getCommentId()).getUserId()))), userId, true)));

            // ---- accounts ----
            case "userInfo/sendCode": {
                String phone = s(r, "phone");
                if (phone == null || !phone.matches("1\\d{10}")) return fail("手机号格式不正确");
                String code = String.format("%06d", random.nextInt(1000000));
                String session = UUID.randomUUID().toString();
                sessions.put(session, new String[]{phone, code});
                lastCodes.put(phone, code);
                StubServer.log("SMS code for " + phone + ": " + code);
                Result<String> res = ok(null);
                res.error = session;
                return res;
            }
            case "userInfo/register": {
                String phone = s(r, "telephone");
                if (!checkCode(r, phone)) return fail("验证码错误");
                if (byPhone(phone) != null) return fail("该手机号已注册");
                if (s(r, "password") == null) return fail("请输入密码");
                UserInfo u = newUser(r, "用户" + phone.substring(phone.length() - 4));
                u.setPhone(phone);
                u.setPassword(s(r, "password"));
                return ok(pubUser(u.getId()));
            }
            case "userInfo/login": {
                UserInfo u = byPhone(s(r, "telephone"));
                if (u == null || u.getPassword() == null || !u.getPassword().equals(r.p.get("password"))) {
                    return fail("手机号或密码错误");
                }
                return ok(loggedIn(u));
            }
            case "userInfo/fastLogin": {
                String phone = s(r, "phone");
                if (!checkCode(r, phone)) return fail("验证码错误");
                UserInfo u = byPhone(phone);
                if (u == null) {
                    u = newUser(r, "用户" + phone.substring(phone.length() - 4));
                    u.setPhone(phone);
                }
                return ok(loggedIn(u));
            }
            case "userInfo/changePhone": {
                String phone = s(r, "phone");
                UserInfo u = users.get(userId);
                if (u == null) return fail("用户不存在");
                if (!checkCode(r, phone)) return fail("验证码错误");
                UserInfo other = byPhone(phone);
                if (other != null && other != u) return fail("该手机号已被绑定");
                u.setPhone(phone);
                return ok("ok");
            }
            case "userInfo/change": {
                String phone = s(r, "phone");
                if (!checkCode(r, phone)) return fail("验证码错误");
                UserInfo u = byPhone(phone);
                if (u == null) return fail("该手机号未注册");
                if (s(r, "password") == null) return fail("请输入密码");
                u.setPassword(s(r, "password"));
                return ok("ok");
            }
            case "userInfo/ssoLogin":
            case "userInfo/wxLogin": {
                if (r.path.endsWith("wxLogin")) {
                    if (s(r, "code") == null) return fail("授权失败");
                    r.p.put("wxUid", openId(s(r, "code")));
                }
                String key = uidKey(r);
                if (key == null) return fail("缺少第三方账号");
                UserInfo u = byUid(key, r.p.get(key));
                if (u == null) {
                    u = newUser(r, s(r, "nickname") == null ? "用户" + nextId : s(r, "nickname"));
                    u.setIcon(s(r, "icon"));
                    u.setSex(s(r, "sex"));
                    u = merge(u, UserInfo.class, r, key);
                    users.put(u.getId(), u);
                }
                return ok(loggedIn(u));
            }
            case "userInfo/ssoBind": {
                UserInfo u = users.get(userId);
                String key = uidKey(r);
                if (u == null || key == null) return fail("参数错误");
                UserInfo other = byUid(key, r.p.get(key));
                if (other != null && other != u) return fail("该账号已绑定其他用户");
                users.put(u.getId(), merge(u, UserInfo.class, r, key));
                return ok("ok");
            }
            case "userInfo/update": {
                UserInfo u = users.get(i(r, "id"));
                if (u == null) return fail("用户不存在");
                users.put(u.getId(), merge(u, UserInfo.class, r, "nickname", "icon", "sex", "age", "description",
                        "wxUid", "qqUid", "weiboUid", "phoneName"));
                return ok("ok");
            }
            case "userInfo/checkNickname": {
                String n = s(r, "nickname");
                if (n == null) return fail("请输入昵称");
                for (UserInfo u : users.values()) if (n.equals(u.getNickname())) return fail("昵称已存在");
                return ok("ok");
            }
            case "userInfo/getOpenId":
                return s(r, "code") == null ? fail("授权失败") : ok(openId(s(r, "code")));
            case "userInfo/getUserInfo": {
                UserInfo u = pubUser(i(r, "id"));
                return u == null ? fail("用户不存在") : ok(u);
            }
            case "userInfo/getUserProfile":
                return profile(userId, i(r, "targetUserId"));
            case "userInfo/allUserInfo":
                return personal(i(r, "id"));
            default:
                return null;
        }
    }

    private Result<?> rank(StubServer.Req r) {
        String type = r.p.getOrDefault("rankType", "play");
        String style = r.p.getOrDefault("rankStyle", "total");
        long span = "day".equals(style) ? 24 * HOUR : "week".equals(style) ? 7 * 24 * HOUR
                : "month".equals(style) ? 30 * 24 * HOUR : Long.MAX_VALUE;
        long now = System.currentTimeMillis();
        List<Post> l = postList(p -> visible(p) && now - p.getCreateTime().getTime() <= span, null);
        ToIntFunction<Post> metric = type.startsWith("praise") || type.startsWith("like") ? Post::getPraiseNum
                : type.startsWith("comment") ? Post::getCommentNum : type.startsWith("share") ? Post::getShareNum
                : type.startsWith("collect") ? Post::getCollectionNum : Post::getPlayNum;
        l.sort(Comparator.comparingInt(metric).reversed());
        return ok(page(r, l));
    }

    private List<Comment> comments(Predicate<Comment> p, Integer viewer, boolean withPost) {
        return newest(comments.values(), p, Comment::getCreateTime, Comment::getId).stream()
                .map(c -> cview(c, viewer, false, withPost)).collect(Collectors.toList());
    }

    private static List<Rel> newestRels(List<Rel> in, Predicate<Rel> p) {
        return in.stream().filter(x -> x.userId != null && p.test(x))
                .sorted(Comparator.comparingLong((Rel x) -> x.time).thenComparingInt(x -> x.id).reversed())
                .collect(Collectors.toList());
    }

    private Result<?> relSave(List<Rel> rels, Integer userId, Integer target, boolean targetExists) {
        if (!users.containsKey(userId)) return fail("用户不存在");
        if (target == null || !targetExists) return fail("对象不存在");
        Rel existing = find(rels, userId, target);
        return ok(existing != null ? existing.id : add(rels, userId, target).id);
    }

    private Result<?> relDel(List<Rel> rels, Integer id) {
        Rel x = byId(rels, id);
        if (x == null) return fail("记录不存在");
        rels.remove(x);
        return ok("ok");
    }

    private boolean checkCode(StubServer.Req r, String phone) {
        String[] s = sessions.get(r.p.get("sessionId"));
        if (s == null || phone == null || !s[0].equals(phone) || !s[1].equals(r.p.get("code"))) return false;
        sessions.remove(r.p.get("sessionId"));
        return true;
    }

    private UserInfo byPhone(String phone) {
        for (UserInfo u : users.values()) if (phone != null && phone.equals(u.getPhone())) return u;
        return null;
    }

    private static String uidKey(StubServer.Req r) {
        for (String k : new String[]{"wxUid", "qqUid", "weiboUid"}) if (s(r, k) != null) return k;
        return null;
    }

    private UserInfo byUid(String key, String uid) {
        for (UserInfo u : users.values()) {
            JsonElement v = gson.toJsonTree(u).getAsJsonObject().get(key);
            if (v != null && uid.equals(v.getAsString())) return u;
        }
        return null;
    }

    private static String openId(String code) {
        // WeChat's OAuth turns a code into an openid by calling WeChat's servers; here the openid
        // is only the code with "wx_" in front, so the same code always maps to the same user.
        return "wx_" + code;
    }

    private UserInfo newUser(StubServer.Req r, String nickname) {
        UserInfo u = new UserInfo();
        u.setId(nextId++);
        u.setNickname(nickname);
        u.setRegistPlatform(i(r, "registPlatform"));
        u.setPhoneName(s(r, "phoneName"));
        u.setRegistTime(new Date());
        u.setIsSuperUser("N");
        u.setDelFlag("N");
        u.setLoginNum(0);
        users.put(u.getId(), u);
        return u;
    }

    private UserInfo loggedIn(UserInfo u) {
        u.setLoginNum(nz(u.getLoginNum()) + 1);
        u.setLastLoginTime(new Date());
        return pubUser(u.getId());
    }

    private Result<?> profile(Integer viewer, Integer target) {
        UserInfo u = pubUser(target);
        if (u == null) return fail("用户不存在");
        UserProfile p = new UserProfile();
        p.setId(u.getId());
        p.setNickname(u.getNickname());
        p.setIcon(u.getIcon());
        p.setDescription(u.getDescription());
        p.setFollowNum(u.getFollowNum());
        p.setFansNum(u.getFansNum());
        Rel f = find(follows, viewer, target);
        p.setFollowId(f == null ? null : f.id);
        return ok(p);
    }

    private Result<?> personal(Integer id) {
        if (id == null || !users.containsKey(id)) return fail("用户不存在");
        List<Post> mine = postList(p -> id.equals(p.getUserId()), null);
        Set<Integer> mineIds = mine.stream().map(Post::getId).collect(Collectors.toCollection(HashSet::new));
        PersonalInfo pi = new PersonalInfo();
        pi.setId(id);
        pi.setPostNum(mine.size());
        pi.setVideoNum(mine.stream().mapToInt(Post::getPlayNum).sum());
        pi.setPraisedNum(mine.stream().mapToInt(Post::getPraiseNum).sum());
        pi.setGainNum(pi.getPraisedNum());
        pi.setCollectedNum(mine.stream().mapToInt(Post::getCollectionNum).sum());
        pi.setShareNum(mine.stream().mapToInt(Post::getShareNum).sum());
        pi.setReviewNum((int) mine.stream().filter(p -> nz(p.getState()) == 0).count());
        pi.setCommentedNum((int) comments.values().stream()
                .filter(c -> mineIds.contains(c.getPostId()) && !id.equals(c.getUserId())).count());
        pi.setPlayNum(count(histories, h -> id.equals(h.userId)));
        pi.setCollectionNum(count(collections, x -> id.equals(x.userId)));
        pi.setPraiseNum(count(praises, x -> id.equals(x.userId)));
        pi.setCommentNum((int) comments.values().stream().filter(c -> id.equals(c.getUserId())).count());
        pi.setFollowNum(count(follows, x -> id.equals(x.userId)));
        pi.setFansNum(count(follows, x -> x.target == id));
        return ok(pi);
    }

    // ---- link parsing (runs outside the data lock: it may fetch from this same server) ----

    private Result<Map<String, String>> parse(String url) {
        if (url == null) return fail("请输入网址");
        String html;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            c.setRequestProperty("User-Agent", "Mozilla/5.0");
            if (c.getResponseCode() >= 400) return fail("解析失败");
            try (InputStream in = c.getInputStream()) {
                byte[] b = StubServer.readAll(in);
                html = new String(b, 0, Math.min(b.length, 2 << 20), StandardCharsets.UTF_8);
            }
        } catch (IOException | IllegalArgumentException e) {
            StubServer.log("parse " + url + ": " + e);
            return fail("解析失败");
        }
        String src = first(html, tagAttr("video", "src"), tagAttr("source", "src"), meta("og:video(?::url)?"));
        if (src == null) return fail("未找到视频");
        String cover = first(html, meta("og:image"), tagAttr("video", "poster"), tagAttr("img", "src"));
        String title = first(html, meta("og:title"), Pattern.compile("<title[^>]*>(.*?)</title>",
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL));
        Map<String, String> m = new HashMap<>();
        m.put("src", resolve(url, src));
        if (cover != null) m.put("cover", resolve(url, cover));
        if (title != null) m.put("title", title.trim());
        return ok(m);
    }

    private static Pattern tagAttr(String tag, String attr) {
        return Pattern.compile("<" + tag + "\\b[^>]*?\\s" + attr + "\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
    }

    private static Pattern meta(String property) {
        return Pattern.compile("<meta\\b(?=[^>]*(?:property|name)\\s*=\\s*[\"']" + property
                + "[\"'])[^>]*?\\scontent\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);
    }

    private static String first(String html, Pattern... patterns) {
        for (Pattern p : patterns) {
            Matcher m = p.matcher(html);
            if (m.find() && !m.group(1).trim().isEmpty()) {
                return m.group(1).replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">")
                        .replace("&quot;", "\"").replace("&#39;", "'");
            }
        }
        return null;
    }

    private static String resolve(String base, String ref) {
        try {
            return new URL(new URL(base), ref).toString();
        } catch (IOException e) {
            return ref;
        }
    }
}
