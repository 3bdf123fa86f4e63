/*
 * Builds TaskResourceComment records from nested XML and appends them to a caller-supplied list. A
 * breadcrumb stack follows the current element path, so the same element name can be read
 * differently depending on where it appears. For example, UserName directly under ResourceComment
 * sets the comment's name, while UserName inside a ResourcesCommentTag sets the tag's name.
 * startElement creates a comment or a tag and then pushes the element. endMyElement pops first and
 * branches on the remaining path. A comment is collected when it closes directly under Rows, and
 * each tag is attached to its comment when the tag closes.
 */
package com.dornevan.components.taskmanagement.ws.adapters;

import android.util.Log;

import com.dornevan.components.taskmanagement.dos.TaskResourceComment;
import com.dornevan.components.taskmanagement.dos.TaskResourceCommentTag;
import com.dornevan.web.dal.BreadcrumbElement;
import com.dornevan.web.dal.BreadcrumbStack;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TaskResourceCommentWebAdapater extends QuatenusDefaultHandler {

    /**
     * Comment currently being filled, replaced at every opening ResourceComment at any depth.
     */
    protected TaskResourceComment comment = null;
    /**
     * Caller-owned list, filled in place and cleared at document start.
     */
    protected ArrayList<TaskResourceComment> comments = null;

    /**
     * Tag currently being filled. It is created at an opening ResourcesCommentTag and handed to
     * the comment when that tag closes.
     */
    protected TaskResourceCommentTag tag = null;

    /**
     * Path of open elements. One element is pushed per start and popped per end, and each entry
     * links to its parent.
     */
    private BreadcrumbStack mBreadcrumbStack;

    public TaskResourceCommentWebAdapater(ArrayList<TaskResourceComment> comments, QuatenusEncryptedResult result) {
        super(result);
        this.comments = comments;
        this.mBreadcrumbStack = new BreadcrumbStack();
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        this.valorActual = new StringBuilder();
        // Clearing here means a reused list holds only this document's comments.
        this.getComments().clear();
    }

    @Override
    public void endMyElement(String uri, String name, String qName) throws SAXException {

        // The pop happens before the peek, so the peek returns the parent of the element now
        // closing. Closing TaskResourceCommentId inside ResourceComment therefore peeks
        // ResourceComment.
        mBreadcrumbStack.pop();

        BreadcrumbElement breadcrumb = this.mBreadcrumbStack.peekOrEmpty();

        try {
            // A ResourceComment is collected only when its parent is Rows. One nested anywhere
            // else is parsed but never added.
            if (breadcrumb.getValue().equals("Rows")) {
                if (name.equals(TaskResourceCommentWebAdapterXMLTags.XML_TAG)) {
                    this.getComments().add(this.comment);
                }

            } else if
                    (breadcrumb.getValue().equals(TaskResourceCommentWebAdapterXMLTags.XML_TAG)) {

                // Element names are compared against the empty string here, not the buffered text,
                // so empty field values still reach the setters.
                if (!name.equals(TaskResourceCommentWebAdapterXMLTags.EMPTY)) {
                    if (name.equals(TaskResourceCommentWebAdapterXMLTags.COMMENT_ID)) {
                        this.comment.setCommentID(this.getCurrentValueAsInt());
                    } else if (name.equals(TaskResourceCommentWebAdapterXMLTags.USER_ID)) {
                        this.comment.setUserID(this.getCurrentValueAsInt());
                    } else if (name.equals(TaskResourceCommentWebAdapterXMLTags.USER_NAME)) {
                        this.comment.setUserName(this.getCurrentValueAsString());
                    } else if (name.equals(TaskResourceCommentWebAdapterXMLTags.TEXT)) {
                        // The plain text is taken only while no original text is set. If
                        // TaskResourceCommentOriginalText closes first, TaskResourceCommentText is
                        // ignored; in the reverse order both setters run.
                        if (this.comment.getUnparsedText() == null) {
                            this.comment.setText(this.getCurrentValueAsString());
                        }
                    } else if (name.equals(TaskResourceCommentWebAdapterXMLTags.TEXT_ORIGINAL)) {
                        this.comment.setUnparsedText(this.getCurrentValueAsString());
                    } else if (name.equals(TaskResourceCommentWebAdapterXMLTags.DATE)) {
                        this.comment.setCommentDate(this.getCurrentValueAsNumber().longValue());
                    }
                }
            } else if (breadcrumb.getParentOrEmpty().getValue().equals(TaskResourceCommentWebAdapterXMLTags.XML_TAG)) {

                // Reached when a direct child of a ResourceComment child closes. Only a
                // ResourcesCommentTag closing inside TaskResourceCommentTags hands the finished
                // tag to the comment.
                if (breadcrumb.getValue().equals(TaskResourceCommentWebAdapterXMLTags.XML_TAG_TAGS)) {
                    if (name.equals(TaskResourceCommentWebAdapterXMLTags.XML_TAG_TAG)) {
                        this.comment.setTag(this.tag);
                    }
                }

            } else if (breadcrumb.getParentOrEmpty().getParentOrEmpty().getValue().equals(TaskResourceCommentWebAdapterXMLTags.XML_TAG)
                    && breadcrumb.getParentOrEmpty().getValue().equals(TaskResourceCommentWebAdapterXMLTags.XML_TAG_TAGS)
                    && breadcrumb.getValue().equals(TaskResourceCommentWebAdapterXMLTags.XML_TAG_TAG)) {

                // This branch requires the path ResourceComment, then TaskResourceCommentTags,
                // then ResourcesCommentTag, so tag fields never overwrite the comment's fields of
                // the same name.
                if (name.equals("PositionNumber")) {
                    this.tag.setPosition(this.getCurrentValueAsInt());
                } else if (name.equals("UserId")) {
                    // The nullable reader is used for optional ids and flags, so an empty value is
                    // stored as null instead of failing.
                    this.tag.setUserId(this.getCurrentValueAsIntOrNull());
                } else if (name.equals("UserLogin")) {
                    this.tag.setUserLogin(this.getCurrentValueAsString());
                } else if (name.equals("UserName")) {
                    this.tag.setUserName(this.getCurrentValueAsString());
                } else if (name.equals("UserEmail")) {
                    this.tag.setUserEmail(this.getCurrentValueAsString());
                } else if (name.equals("BusinessEntityContactInfoDepartment")) {
                    this.tag.setBusinessEntityContactInfoDepartment(this.getCurrentValueAsIntOrNull());
                } else if (name.equals("BusinessEntityContactInfoDetailContactAddress")) {
                    this.tag.setBusinessEntityContactInfoDetailContactAddress(this.getCurrentValueAsString());
                } else if (name.equals("BusinessEntityContactInfoDetailContactType")) {
                    this.tag.setBusinessEntityContactInfoDetailContactType(this.getCurrentValueAsIntOrNull());
                } else if (name.equals("BusinessEntityContactInfoDetailId")) {
                    this.tag.setBusinessEntityContactInfoDetailId(this.getCurrentValueAsIntOrNull());
                } else if (name.equals("BusinessEntityContactInfoDetailIsDefault")) {
                    this.tag.setBusinessEntityContactInfoDetailIsDefault(this.getCurrentValueAsBooleanOrNull());
                } else if (name.equals("BusinessEntityContactInfoName")) {
                    this.tag.setBusinessEntityContactInfoName(this.getCurrentValueAsString());
                }
            }
        } catch (Exception ex) {
            // A conversion error is logged at info level. The stack was already popped above, so
            // the path stays in step with the XML.
            Log.i("Quatenus Error", ex.toString());
        }
        // Reset after every closing element so each field reads only its own text.
        this.valorActual.delete(0, this.valorActual.length());
    }

    @Override
    public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException {
        this.valorActual.delete(0, this.valorActual.length());

        // The peek happens before the push, so this is the parent of the element now opening.
        BreadcrumbElement breadcrumb = this.mBreadcrumbStack.peekOrEmpty();

        if (name.equals(TaskResourceCommentWebAdapterXMLTags.XML_TAG)) {
            this.comment = new TaskResourceComment();
        } else if (breadcrumb.getParentOrEmpty().getValue().equals(TaskResourceCommentWebAdapterXMLTags.XML_TAG)
                && breadcrumb.getValue().equals(TaskResourceCommentWebAdapterXMLTags.XML_TAG_TAGS)) {
            if (name.equals(TaskResourceCommentWebAdapterXMLTags.XML_TAG_TAG)) {
                // The tag takes the comment id at the moment it opens, so TaskResourceCommentId
                // must appear before TaskResourceCommentTags for the tag to carry the parsed id.
                this.tag = new TaskResourceCommentTag(this.comment.getCommentID(), 0, null, null, null, null);
            }
        }
        // The push always runs, even for ignored elements, so every start is matched by the pop in
        // endMyElement. The new entry links to the previous top as its parent.
        this.mBreadcrumbStack.push(new BreadcrumbElement(name, this.mBreadcrumbStack.peekOrEmpty()));
    }

    private ArrayList<TaskResourceComment> getComments() {
        return comments;
    }

    /**
     * The EMPTY constant is compared against element names. The two tag constants name the
     * container element and each tag element inside a comment.
     */
    private static class TaskResourceCommentWebAdapterXMLTags {

        public static final String EMPTY = "";
        public static final String XML_TAG = "ResourceComment";
        public static final String COMMENT_ID = "TaskResourceCommentId";
        public static final String USER_ID = "InsertedUserId";
        public static final String USER_NAME = "UserName";
        public static final String TEXT = "TaskResourceCommentText";
        public static final String TEXT_ORIGINAL = "TaskResourceCommentOriginalText";
        public static final String DATE = "InsertedDateEpoch";

        public static final String XML_TAG_TAGS = "TaskResourceCommentTags";
        public static final String XML_TAG_TAG = "ResourcesCommentTag";
    }
}
