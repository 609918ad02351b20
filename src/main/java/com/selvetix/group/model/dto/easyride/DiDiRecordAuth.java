/*
 * Holds two flags, RecordAuthor and Closure, each paired with a link string. The fields use
 * capitalized names. The setters assign them without this because the lower-case parameter names
 * do not shadow them.
 */
package com.selvetix.group.model.dto.easyride;

public class DiDiRecordAuth {

    /**
     * Boolean fields start false, so an object whose flags were never set reports both as off.
     */
    private boolean RecordAuthor;
    private boolean Closure;
    private String ClosureLink;
    private String AuthorLink;

    public String getAuthorLink() {
        return AuthorLink;
    }

    public String getClosureLink() {
        return ClosureLink;
    }

    public boolean isClosure() {
        return Closure;
    }

    public boolean isRecordAuthor() {
        return RecordAuthor;
    }

    public void setAuthorLink(String authorLink) {
        AuthorLink = authorLink;
    }

    public void setClosure(boolean closure) {
        Closure = closure;
    }

    public void setClosureLink(String closureLink) {
        ClosureLink = closureLink;
    }

    public void setRecordAuthor(boolean recordAuthor) {
        RecordAuthor = recordAuthor;
    }

    @Override
    public String toString() {
        return "DiDiRecordAuth{" +
                "RecordAuthor=" + RecordAuthor +
                ", Closure=" + Closure +
                ", ClosureLink='" + ClosureLink + '\'' +
                ", AuthorLink='" + AuthorLink + '\'' +
                '}';
    }
}
