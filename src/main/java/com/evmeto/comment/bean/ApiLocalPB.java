/*
 * Plain Java copies of the ApiPBProto protobuf messages for the comment feature. Each class's
 * constructor takes the matching proto object and copies its fields, converting repeated fields
 * element by element into new ArrayLists and nested messages into the matching local class. That
 * gives the UI mutable objects: getters and setters plus a few UI-only flags that the constructors
 * never fill from the proto, such as Comment.expanded, pinned, hot, highlighted and Ad.selected.
 */
package com.evmeto.comment.bean;

import com.google.protobuf.ByteString;

import java.util.ArrayList;
import java.util.List;

public class ApiLocalPB {


    /**
     * Keeps the response's status code, message and payload as raw ByteString; the payload is not
     * decoded here.
     */
    public static class CommonRsp {
        private int statusCode;
        private String msg;
        private ByteString data;

        public CommonRsp(ApiPBProto.CommonRsp commonRsp) {
            this.statusCode = commonRsp.getStatusCode();
            this.msg = commonRsp.getMsg();
            this.data = commonRsp.getData();
        }
    }

    public static class GetCommentData {
        private Comment info;
        private String hrefFlag;
        private String href;

        public GetCommentData(ApiPBProto.GetCommentData getCommentData) {
            // A protobuf message getter returns the default instance when the field is unset, so
            // info always holds a Comment after construction, possibly one with empty fields.
            this.info = new Comment(getCommentData.getInfo());
            this.hrefFlag = getCommentData.getHrefFlag();
            this.href = getCommentData.getHref();
        }

        public Comment getInfo() {
            return info;
        }

        public void setInfo(Comment info) {
            this.info = info;
        }

        public String getHrefFlag() {
            return hrefFlag;
        }

        public void setHrefFlag(String hrefFlag) {
            this.hrefFlag = hrefFlag;
        }

        public String getHref() {
            return href;
        }

        public void setHref(String href) {
            this.href = href;
        }
    }

    public static class CommentListData {
        private int total;
        private int totalPage;
        private List<Comment> commentList;
        private Ad ad;
        private boolean hasAd;
        private List<Comment> skipList;
        private int skipPage;

        /**
         * Both lists are built fresh, so getCommentList and getSkipList return empty lists rather
         * than null when the proto repeats nothing, unless a setter later stores null.
         */
        public CommentListData(ApiPBProto.CommentListData commentListData) {
            this.total = commentListData.getTotal();
            this.totalPage = commentListData.getTotalPage();
            List<Comment> list = new ArrayList<>();
            for (int i = 0; i < commentListData.getListCount(); i++) {
                list.add(new Comment(commentListData.getList(i)));
            }
            setCommentList(list);
            // An Ad is always built, even without an ad in the response, in which case it comes
            // from the proto default instance; hasAd is the flag that tells whether the ad is
            // real.
            setAd(new Ad(commentListData.getAd()));
            setHasAd(commentListData.hasAd());

            // The skip list and skipPage are copied the same way as the main list and are kept
            // apart from it.
            List<Comment> skipList = new ArrayList<>();
            for (int i = 0; i < commentListData.getSkipListCount(); i++) {
                skipList.add(new Comment(commentListData.getSkipList(i)));
            }
            setSkipList(skipList);
            setSkipPage(commentListData.getSkipPage());
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public List<Comment> getCommentList() {
            return commentList;
        }

        public void setCommentList(List<Comment> commentList) {
            this.commentList = commentList;
        }

        public Ad getAd() {
            return ad;
        }

        public void setAd(Ad ad) {
            this.ad = ad;
        }

        public List<Comment> getSkipList() {
            return skipList;
        }

        public void setSkipList(List<Comment> skipList) {
            this.skipList = skipList;
        }

        public int getSkipPage() {
            return skipPage;
        }

        public void setSkipPage(int skipPage) {
            this.skipPage = skipPage;
        }

        public boolean getHasAd() {
            return hasAd;
        }

        public void setHasAd(boolean hasAd) {
            this.hasAd = hasAd;
        }
    }

    /**
     * Ad.hrefType holds the proto enum's number as an int, and no shown code converts it to this
     * enum.
     */
    public enum AdHrefType {
        POST, FEED, TOPIC, H5
    }

    public static class Ad {
        private int location;
        private String avatar;
        private String nickName;
        private String title;
        private String pic;
        private String href;
        /**
         * Stored as the numeric value from getNumber(), so callers compare ints rather than enum
         * constants.
         */
        private int hrefType;
        /**
         * Never set by the constructor, so it starts false; it changes only through setSelected.
         */
        private boolean selected;

        public Ad(ApiPBProto.Ad ad) {
            this.location = ad.getLocation();
            this.avatar = ad.getAvatar();
            this.nickName = ad.getNickName();
            this.title = ad.getTitle();
            this.pic = ad.getPic();
            this.href = ad.getHref();
            this.hrefType = ad.getHrefType().getNumber();
        }

        public int getLocation() {
            return location;
        }

        public void setLocation(int location) {
            this.location = location;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getHref() {
            return href;
        }

        public void setHref(String href) {
            this.href = href;
        }

        public int getHrefType() {
            return hrefType;
        }

        public void setHrefType(int hrefType) {
            this.hrefType = hrefType;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }


    }

    public static class HotCommentData {
        /**
         * Unlike CommentListData, the total here is a long.
         */
        private long total;
        private int totalPage;
        private List<Comment> commentList;

        /**
         * Same copying pattern as CommentListData: a new list, empty when the proto list is empty.
         */
        public HotCommentData(ApiPBProto.HotCommentData hotCommentData) {
            this.total = hotCommentData.getTotal();
            this.totalPage = hotCommentData.getTotalPage();
            List<Comment> list = new ArrayList<>();
            for (int i = 0; i < hotCommentData.getListCount(); i++) {
                list.add(new Comment(hotCommentData.getList(i)));
            }
            setCommentList(list);
        }

        public long getTotal() {
            return total;
        }

        public void setTotal(long total) {
            this.total = total;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public List<Comment> getCommentList() {
            return commentList;
        }

        public void setCommentList(List<Comment> commentList) {
            this.commentList = commentList;
        }
    }

    public static class Comment {
        private String id;
        private String uid;
        private int sex;
        private String nickName;
        private String avatar;
        private int dyLevel;
        private boolean isHost;
        private int floor;
        private String content;
        private List<Image> imageList;
        private int imageCount;
        private long replies;
        private long likes;
        private String createdAt;
        private boolean isLiked;
        private List<Reply> commentReplies;
        private PowerData power;
        private boolean pinned;
        private boolean hot;
        private boolean highlighted;
        /**
         * UI state rather than server data: it is public, starts false and is set by ReplyItem
         * when the user expands the text, so it lasts as long as this object.
         */
        public boolean expanded;
        /**
         * Null unless the proto message has a medal; see the hasMedal check in the constructor.
         */
        public Medal medal;

        public Comment(ApiPBProto.Comment comment) {
            this.id = comment.getId();
            this.uid = comment.getUid();
            this.sex = comment.getSex();
            this.nickName = comment.getNickName();
            this.avatar = comment.getAvatar();
            this.dyLevel = comment.getDyLevel();
            this.isHost = comment.getIsHost();
            // The proto floor value is cast to int.
            this.floor = (int) comment.getFloor();
            this.content = comment.getContent();
            List<Image> imageList = new ArrayList<>();
            for (int i = 0; i < comment.getImglistCount(); i++) {
                imageList.add(new Image(comment.getImglist(i)));
            }
            setImageList(imageList);
            // Derived from the converted list, so getImageCount matches imageList.size() unless
            // one of the two setters changes only one of them.
            setImageCount(getImageList().size());
            // replies is the count taken from the proto and is separate from commentReplies, the
            // list of reply objects built below.
            this.replies = comment.getReplies();
            this.likes = comment.getLikes();
            this.createdAt = comment.getCreatedAt();
            this.isLiked = comment.getIsLiked();
            List<Reply> replies = new ArrayList<>();
            for (int i = 0; i < comment.getCommentRepliesCount(); i++) {
                replies.add(new Reply(comment.getCommentReplies(i)));
            }
            // Always a list, empty when there are no replies, so ReplyItem's null check only
            // matters if setCommentReplies is later given null.
            setCommentReplies(replies);
            this.power = new PowerData(comment.getPower());
            // The medal is built from five separate getters; without a medal the field stays null.
            if (comment.hasMedal()) {
                this.medal = new Medal(comment.getMedal().getMedalId(), comment.getMedal().getGoloryLevel(), comment.getMedal()
                        .getGameType(), comment.getMedal().getMedalLevel(), comment
                        .getMedal().getMedalSkin());
            }
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getDyLevel() {
            return dyLevel;
        }

        public void setDyLevel(int dyLevel) {
            this.dyLevel = dyLevel;
        }

        public boolean getIsHost() {
            return isHost;
        }

        public void setIsHost(boolean host) {
            isHost = host;
        }

        public int getFloor() {
            return floor;
        }

        public void setFloor(int floor) {
            this.floor = floor;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public List<Image> getImageList() {
            return imageList;
        }

        /**
         * Throws IndexOutOfBoundsException for an index at or past the list size; ReplyItem checks
         * getImageCount() before calling it with 0.
         */
        public Image getImage(int index) {
            return imageList.get(index);
        }

        public void setImageList(List<Image> imageList) {
            this.imageList = imageList;
        }

        public int getImageCount() {
            return imageCount;
        }

        public void setImageCount(int imageCount) {
            this.imageCount = imageCount;
        }

        public long getReplies() {
            return replies;
        }

        public void setReplies(long replies) {
            this.replies = replies;
        }

        public long getLikes() {
            return likes;
        }

        public void setLikes(long likes) {
            this.likes = likes;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public boolean getIsLiked() {
            return isLiked;
        }

        public void setIsLiked(boolean liked) {
            isLiked = liked;
        }

        public List<Reply> getCommentReplies() {
            return commentReplies;
        }

        /**
         * Same bounds rule as getImage, applied to the reply list.
         */
        public Reply getCommentReply(int index) {
            return commentReplies.get(index);
        }

        public void setCommentReplies(List<Reply> commentReplies) {
            this.commentReplies = commentReplies;
        }

        public PowerData getPower() {
            return power;
        }

        public void setPower(PowerData power) {
            this.power = power;
        }

        /**
         * pinned, hot and highlighted are never copied from the proto; they start false and change
         * only through their setters. ReplyItem flashes the row when highlighted is true.
         */
        public boolean getPinned() {
            return pinned;
        }

        public void setPinned(boolean pinned) {
            this.pinned = pinned;
        }

        public boolean getHot() {
            return hot;
        }

        public void setHot(boolean hot) {
            this.hot = hot;
        }

        public boolean getHighlighted() {
            return highlighted;
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }
    }

    public static class Image {
        private String url;
        private String thumbUrl;
        private int width;
        private int height;

        /**
         * Copies the URLs and pixel size. ReplyItem compares height with width to pick portrait or
         * landscape layout.
         */
        public Image(ApiPBProto.Image image) {
            this.url = image.getUrl();
            this.thumbUrl = image.getThumbUrl();
            this.width = image.getWidth();
            this.height = image.getHeight();
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        public void setThumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    public static class Reply {
        private String id;
        private String commentId;
        private String uid;
        private int sex;
        private String nickName;
        private String avatar;
        private int dyLevel;
        private boolean isHost;
        private String dstReplyId;
        private String dstUid;
        private boolean isDstHost;
        private String dstNickName;
        private String content;
        /**
         * An int here, while Comment.likes is a long.
         */
        private int likes;
        private String createdAt;
        private boolean isLiked;
        private PowerData power;
        private Medal medal;

        public Medal getMedal() {
            return medal;
        }

        public void setMedal(Medal medal) {
            this.medal = medal;
        }

        /**
         * Mirrors the Comment constructor for one nested reply: flat fields copied, power always
         * wrapped, medal only when present.
         */
        public Reply(ApiPBProto.Reply reply) {
            this.id = reply.getId();
            this.commentId = reply.getCommentId();
            this.uid = reply.getUid();
            this.sex = reply.getSex();
            this.nickName = reply.getNickName();
            this.avatar = reply.getAvatar();
            this.dyLevel = reply.getDyLevel();
            this.isHost = reply.getIsHost();
            this.dstReplyId = reply.getDstReplyId();
            this.dstUid = reply.getDstUid();
            this.isDstHost = reply.getIsDstHost();
            this.dstNickName = reply.getDstNickName();
            this.content = reply.getContent();
            this.likes = reply.getLikes();
            this.createdAt = reply.getCreatedAt();
            this.isLiked = reply.getIsLiked();
            this.power = new PowerData(reply.getPower());
            // Without a medal in the proto the field stays null, so getMedal() callers must handle
            // null.
            if (reply.hasMedal()) {
                this.medal = new Medal(reply.getMedal().getMedalId(), reply.getMedal().getGoloryLevel(), reply.getMedal()
                        .getGameType(), reply.getMedal().getMedalLevel(), reply.getMedal()
                        .getMedalSkin());
            }
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCommentId() {
            return commentId;
        }

        public void setCommentId(String commentId) {
            this.commentId = commentId;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getDyLevel() {
            return dyLevel;
        }

        public void setDyLevel(int dyLevel) {
            this.dyLevel = dyLevel;
        }

        public boolean getIsHost() {
            return isHost;
        }

        public void setIsHost(boolean host) {
            isHost = host;
        }

        public String getDstReplyId() {
            return dstReplyId;
        }

        public void setDstReplyId(String dstReplyId) {
            this.dstReplyId = dstReplyId;
        }

        public String getDstUid() {
            return dstUid;
        }

        public void setDstUid(String dstUid) {
            this.dstUid = dstUid;
        }

        public boolean getIsDstHost() {
            return isDstHost;
        }

        public void setIsDstHost(boolean dstHost) {
            isDstHost = dstHost;
        }

        public String getDstNickName() {
            return dstNickName;
        }

        public void setDstNickName(String dstNickName) {
            this.dstNickName = dstNickName;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getLikes() {
            return likes;
        }

        public void setLikes(int likes) {
            this.likes = likes;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public boolean getIsLiked() {
            return isLiked;
        }

        public void setIsLiked(boolean liked) {
            isLiked = liked;
        }

        public PowerData getPower() {
            return power;
        }

        public void setPower(PowerData power) {
            this.power = power;
        }
    }

    public static class ReplyListData {
        private int totalPage;
        private List<Reply> replyList;

        /**
         * The reply list is rebuilt as a new list, empty when the proto has no entries.
         */
        public ReplyListData(ApiPBProto.ReplyListData replyListData) {
            this.totalPage = replyListData.getTotalPage();
            List<Reply> list = new ArrayList<>();
            for (int i = 0; i < replyListData.getListCount(); i++) {
                list.add(new Reply(replyListData.getList(i)));
            }
            setReplyList(list);
        }

        public int getTotalPage() {
            return totalPage;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public List<Reply> getReplyList() {
            return replyList;
        }

        public void setReplyList(List<Reply> replyList) {
            this.replyList = replyList;
        }
    }

    public static class PowerData {
        private boolean hasBan;
        private boolean hasDelete;

        /**
         * Copies the two permission flags; the proto getter returns a default instance when unset,
         * so both flags are false in that case.
         */
        public PowerData(ApiPBProto.PowerData powerData) {
            this.hasBan = powerData.getHasBan();
            this.hasDelete = powerData.getHasDelete();
        }

        public boolean getHasBan() {
            return hasBan;
        }

        public void setHasBan(boolean hasBan) {
            this.hasBan = hasBan;
        }

        public boolean getHasDelete() {
            return hasDelete;
        }

        public void setHasDelete(boolean hasDelete) {
            this.hasDelete = hasDelete;
        }
    }

    public static class Medal {
        public int medalId;
        public int goloryLevel;
        public int gameType;
        public int medalLevel;
        public int medalSkin;

        /**
         * The arguments are in the order medalId, goloryLevel, gameType, medalLevel, medalSkin,
         * which both call sites follow; assignment order inside does not matter because each goes
         * to its own field.
         */
        public Medal(int medalId, int goloryLevel, int gameType, int medalLevel, int medalSkin) {
            this.medalId = medalId;
            this.gameType = gameType;
            this.goloryLevel = goloryLevel;
            this.medalLevel = medalLevel;
            this.medalSkin = medalSkin;
        }
    }
}
