/*
 * Holds one family chat message as plain fields with getters and setters, and carries it between
 * components as a Parcel. writeToParcel writes all fifteen fields in one fixed order, and the
 * Parcel constructor reads them back in exactly that order. CREATOR uses that constructor to
 * rebuild single instances, and newArray supplies arrays of them. Any field that is added must
 * therefore be written and read at the same position in both methods.
 */
package com.qihoo360.homecamera.machine.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One message of a story machine's family chat as stored on the phone.
 */
public class FamilyMessageEntity implements Parcelable {

    private String sn;

    /**
     * Local id of the message.
     */
    private String uniqueId;

    /**
     * Id of the push that brought it.
     */
    private String msgId;

    /**
     * 0 mine, 1 someone else's.
     */
    private int owner;

    /**
     * 0 text, 1 voice, 2 emoji.
     */
    private int msgType;

    /**
     * 0 sent, 1 failed, 2 sending.
     */
    private int msgState;

    /**
     * 1 not yet heard.
     */
    private int hadRead;

    /**
     * Carried through the Parcel like the other int fields. This class sets it only through
     * setIsPlaying and the Parcel constructor.
     */
    private int isPlaying;

    /**
     * The text, the emoji id or the voice's download url.
     */
    private String content;

    /**
     * Local voice file.
     */
    private String cachePath;

    /**
     * Voice length in seconds.
     */
    private int msgSize;

    private String packageId;

    private String avatarUrl;

    private String relation;

    /**
     * Milliseconds.
     */
    private long sendTime;

    /**
     * Builds an empty message to be filled through the setters. Until then the strings are null
     * and the numbers are 0, so owner reads as mine, msgType as text and msgState as sent.
     */
    public FamilyMessageEntity() {
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public int getOwner() {
        return owner;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgState() {
        return msgState;
    }

    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }

    public int getHadRead() {
        return hadRead;
    }

    public void setHadRead(int hadRead) {
        this.hadRead = hadRead;
    }

    public int getIsPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(int isPlaying) {
        this.isPlaying = isPlaying;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public int getMsgSize() {
        return msgSize;
    }

    public void setMsgSize(int msgSize) {
        this.msgSize = msgSize;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * Reads the fields in the same sequence writeToParcel writes them. A Parcel keeps no field
     * names, so each read takes the next value by position. If owner and msgType were swapped here
     * but not there, every message type would land in owner and every owner in msgType.
     */
    protected FamilyMessageEntity(Parcel in) {
        sn = in.readString();
        uniqueId = in.readString();
        msgId = in.readString();
        owner = in.readInt();
        msgType = in.readInt();
        msgState = in.readInt();
        hadRead = in.readInt();
        isPlaying = in.readInt();
        content = in.readString();
        cachePath = in.readString();
        msgSize = in.readInt();
        packageId = in.readString();
        avatarUrl = in.readString();
        relation = in.readString();
        // sendTime is the one long and comes last. Reading it with readInt would take only four of
        // its eight bytes and leave the rest unread.
        sendTime = in.readLong();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract the Parcel constructor depends on: sn, uniqueId and
        // msgId, then owner, msgType, msgState, hadRead and isPlaying, then content and cachePath,
        // msgSize, packageId, avatarUrl and relation, and finally sendTime.
        dest.writeString(sn);
        dest.writeString(uniqueId);
        dest.writeString(msgId);
        dest.writeInt(owner);
        dest.writeInt(msgType);
        dest.writeInt(msgState);
        dest.writeInt(hadRead);
        dest.writeInt(isPlaying);
        dest.writeString(content);
        dest.writeString(cachePath);
        dest.writeInt(msgSize);
        dest.writeString(packageId);
        dest.writeString(avatarUrl);
        dest.writeString(relation);
        dest.writeLong(sendTime);
    }

    /**
     * Android finds this factory through the public static field named CREATOR. Without it, a
     * FamilyMessageEntity cannot be read back from a Bundle or Intent.
     */
    public static final Creator<FamilyMessageEntity> CREATOR = new Creator<FamilyMessageEntity>() {
        @Override
        public FamilyMessageEntity createFromParcel(Parcel in) {
            return new FamilyMessageEntity(in);
        }

        @Override
        public FamilyMessageEntity[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null, for the framework
            // to fill.
            return new FamilyMessageEntity[size];
        }
    };
}
