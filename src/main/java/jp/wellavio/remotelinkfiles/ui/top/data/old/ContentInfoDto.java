package jp.wellavio.remotelinkfiles.ui.top.data.old;

/**
 * A row of the old SQLite content cache (CONTENT_TBL): one file or folder of a NAS folder.
 */
public class ContentInfoDto {

    private String path;
    private String name;
    private long size;
    private String time;
    private long userId;
    private long grpId;
    private String permission;
    private int contentType;

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }

    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }

    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }

    public long getGrpId() { return grpId; }
    public void setGrpId(long grpId) { this.grpId = grpId; }

    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }

    public int getContentType() { return contentType; }
    public void setContentType(int contentType) { this.contentType = contentType; }
}
