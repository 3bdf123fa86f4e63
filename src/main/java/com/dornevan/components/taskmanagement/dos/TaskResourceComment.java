/*
 * Keeps a task comment whose raw text holds numbered placeholders such as "{0}", each bound to a
 * tag stored in a map under that number, and derives the displayed text from them. Every change to
 * the raw text or to the tag map reruns updateParsedText, so the displayed text is rebuilt from
 * both each time. That rebuild replaces each unescaped placeholder with its tag's display string
 * and then collapses doubled braces. getUnparsedTextMappings cuts the raw text into plain and tag
 * segments using the same escape-aware regexes. normalizeTags renumbers tags by their order in the
 * text, but only once any key is negative. Literal braces in raw text are written doubled, as
 * unparseSomeCharacters produces.
 */
package com.dornevan.components.taskmanagement.dos;

import androidx.collection.ArrayMap;

import com.dornevan.utils.QObjects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaskResourceComment extends AbstractSynchronizableEntity {

    /**
     * Displayed text rebuilt by updateParsedText; setText overwrites it directly, and the next tag
     * or raw-text change replaces it again.
     */
    private String text;
    private long commentID;
    private long taskID;
    private long localID;
    private long taskLocalID;
    private long userID;
    private String userName;
    /**
     * Held in seconds, as getCommentDateMillis multiplies it by 1000.
     */
    private long commentDate;
    private String audioCommentFileName;
    private long mediaID;
    /**
     * Raw text with placeholders and doubled literal braces; it must be non-null, because
     * updateParsedText calls replaceAll and replace on it.
     */
    private String unparsedText;
    /**
     * One tag per key, where the key is the number inside the tag's placeholder. This initializer
     * runs before the constructor body, so the map already exists when the constructor calls
     * setUnparsedText.
     */
    private ArrayMap<Integer, TaskResourceCommentTag> textTagsMap = new ArrayMap<>();

    public TaskResourceComment() {
        super();
        // Starting from "" makes text "" rather than null before any raw text is set.
        setUnparsedText("");
    }

    public void setTag(TaskResourceCommentTag taskResourceCommentTag) {
        // A tag with the same position replaces the earlier one, and the displayed text is rebuilt
        // at once.
        textTagsMap.put(taskResourceCommentTag.getPosition(), taskResourceCommentTag);
        updateParsedText();
    }

    public void removeTag(TaskResourceCommentTag taskResourceCommentTag) {
        // Removes whatever tag is stored under this tag's position, which need not be this
        // instance.
        textTagsMap.remove(taskResourceCommentTag.getPosition());
        updateParsedText();
    }

    public void removeTag(int position) {
        // The int is boxed and used as a key, so this removes the tag at that position rather than
        // an index.
        textTagsMap.remove(position);
        updateParsedText();
    }

    @Override
    public String toString() {
        return String.format("TaskResourceComment [localID=%s, commentID=%s, taskID=%s, taskLocalID=%s, userID=%s, userName=%s, text=%s, commentDate=%s, audioCommentFileName=%s, mediaID=%s]", localID, commentID, taskID, taskLocalID, userID, userName, text, commentDate, audioCommentFileName, mediaID);
    }

    public String getUnparsedText() {
        return unparsedText;
    }

    public void setUnparsedText(String unparsedText) {
        this.unparsedText = unparsedText;
        updateParsedText();
    }

    private void updateParsedText() {
        String text = getUnparsedText();
        for (Map.Entry<Integer, TaskResourceCommentTag> entryTaskResourceCommentTag : textTagsMap.entrySet()) {
            TaskResourceCommentTag taskResourceCommentTag = entryTaskResourceCommentTag.getValue();
            // quoteReplacement keeps any "$" or "\" in the display string literal. Example: raw
            // "Hi {0}" with tag 0 rendering "Name - m@h (login)" gives "Hi Name - m@h (login)".
            text = text.replaceAll(taskResourceCommentTag.getPlaceholderRegex(), Matcher.quoteReplacement(taskResourceCommentTag.toFilterableCommentString()));
        }
        // Braces collapse only after all tags are applied, so an escaped "{{0}}" is not replaced
        // and ends up as the literal "{0}".
        setText(parseSomeCharacters(text));
    }

    public static String parseSomeCharacters(String s) {
        // Reverses unparseSomeCharacters, e.g. "{{a}}" becomes "{a}". Braces inside an inserted
        // display string are collapsed too.
        return s.replace("}}", "}").replace("{{", "{");
    }

    public static String unparseSomeCharacters(String s) {
        // Doubles every brace so the text can be stored as raw text without being read as
        // placeholders, e.g. "{1}" becomes "{{1}}".
        return s.replace("}", "}}").replace("{", "{{");
    }

    public long getLocalID() {
        return localID;
    }

    public void setLocalID(long localID) {
        this.localID = localID;
    }

    public long getCommentID() {
        return commentID;
    }

    public void setCommentID(long commentID) {
        this.commentID = commentID;
        // The ID is pushed to every tag now in the map; a tag added later with setTag keeps the ID
        // it was built with.
        for (Map.Entry<Integer, TaskResourceCommentTag> entryTaskResourceCommentTag : textTagsMap.entrySet()) {
            TaskResourceCommentTag taskResourceCommentTag = entryTaskResourceCommentTag.getValue();
            taskResourceCommentTag.setTaskCommentId(getCommentID());
        }
    }

    public long getTaskID() {
        return taskID;
    }

    public void setTaskID(long taskID) {
        this.taskID = taskID;
    }

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getCommentDate() {
        return commentDate;
    }

    public long getCommentDateMillis() {
        // Converts seconds to milliseconds, e.g. 1500 becomes 1500000.
        return commentDate * 1000;
    }

    public void setCommentDate(long commentDate) {
        this.commentDate = commentDate;
    }

    public long getTaskLocalID() {
        return taskLocalID;
    }

    public void setTaskLocalID(long taskLocalID) {
        this.taskLocalID = taskLocalID;
    }

    public String getAudioCommentFileName() {
        return audioCommentFileName;
    }

    public void setAudioCommentFileName(String audioCommentFileName) {
        this.audioCommentFileName = audioCommentFileName;
    }

    public long getMediaID() {
        return mediaID;
    }

    public void setMediaID(long mediaID) {
        this.mediaID = mediaID;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Each long field is folded into an int by XOR of its high and low 32 bits. unparsedText
        // and the tags are left out, matching equals, which compares only the displayed text.
        int result = super.hashCode();
        result = prime * result
                + ((audioCommentFileName == null) ? 0 : audioCommentFileName.hashCode());
        result = prime * result + (int) (commentDate ^ (commentDate >>> 32));
        result = prime * result + (int) (commentID ^ (commentID >>> 32));
        result = prime * result + (int) (localID ^ (localID >>> 32));
        result = prime * result + (int) (mediaID ^ (mediaID >>> 32));
        result = prime * result + (int) (taskID ^ (taskID >>> 32));
        result = prime * result + (int) (taskLocalID ^ (taskLocalID >>> 32));
        result = prime * result + ((text == null) ? 0 : text.hashCode());
        result = prime * result + (int) (userID ^ (userID >>> 32));
        result = prime * result + ((userName == null) ? 0 : userName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The superclass check runs before the type check, so its result decides first.
        if (!super.equals(obj))
            return false;
        if (!(obj instanceof TaskResourceComment))
            return false;
        TaskResourceComment other = (TaskResourceComment) obj;
        if (audioCommentFileName == null) {
            if (other.audioCommentFileName != null)
                return false;
        } else if (!audioCommentFileName.equals(other.audioCommentFileName))
            return false;
        if (commentDate != other.commentDate)
            return false;
        if (commentID != other.commentID)
            return false;
        if (localID != other.localID)
            return false;
        if (mediaID != other.mediaID)
            return false;
        if (taskID != other.taskID)
            return false;
        if (taskLocalID != other.taskLocalID)
            return false;
        // The derived text is compared, so comments with different raw text or tags are equal when
        // the displayed text and the other fields match.
        if (text == null) {
            if (other.text != null)
                return false;
        } else if (!text.equals(other.text))
            return false;
        if (userID != other.userID)
            return false;
        if (userName == null) {
            if (other.userName != null)
                return false;
        } else if (!userName.equals(other.userName))
            return false;
        return true;
    }

    public Collection<TaskResourceCommentTag> getTags() {
        // The stored tags, one per position key.
        return textTagsMap.values();
    }

    /**
     * Returns segments that, in order, rebuild the raw text. A plain segment has equal raw and
     * parsed text. A tag segment pairs the placeholder with its tag's display string and has
     * hasTag set. Each tag pass re-splits every segment produced so far.
     */
    public Mapping[] getUnparsedTextMappings() {
        List<Mapping> mappings = new ArrayList<>();
        mappings.add(new Mapping(getUnparsedText(), getUnparsedText(), false));
        for (Map.Entry<Integer, TaskResourceCommentTag> entryTaskResourceCommentTag : textTagsMap.entrySet()) {
            List<Mapping> newMappings = new ArrayList<>();
            TaskResourceCommentTag taskResourceCommentTag = entryTaskResourceCommentTag.getValue();
            for (Mapping mapping : mappings) {
                // contains is a quick literal test; the split uses the escape-aware regex, so an
                // escaped placeholder such as "{{0}}" stays inside a plain segment.
                if (mapping.getParsedText().contains(taskResourceCommentTag.getPlaceholder())) {
                    // String.split drops trailing empty strings, e.g. "a{0}b{0}" gives ["a","b"].
                    // A segment made only of placeholders gives an empty array.
                    String[] splitted = mapping.getParsedText().split(taskResourceCommentTag.getPlaceholderRegex());
                    if (splitted.length > 0) {
                        // A leading placeholder yields an empty first piece, so "{0}x" becomes "",
                        // tag, "x".
                        newMappings.add(new Mapping(splitted[0], splitted[0], false));
                        for (int i = 1, n = splitted.length; i < n; i++) {
                            newMappings.add(new Mapping(taskResourceCommentTag.getPlaceholder(), taskResourceCommentTag.toFilterableCommentString(), true));
                            newMappings.add(new Mapping(splitted[i], splitted[i], false));
                        }
                        // Adds back the tag lost with the dropped trailing empty piece, so
                        // "a{0}b{0}" becomes a, tag, b, tag.
                        if (mapping.getParsedText().endsWith(taskResourceCommentTag.getPlaceholder())) {
                            newMappings.add(new Mapping(taskResourceCommentTag.getPlaceholder(), taskResourceCommentTag.toFilterableCommentString(), true));
                        }
                    } else {
                        // The segment holds only placeholders, so one tag segment is emitted per occurrence.
                        Matcher placeholderMatcher = Pattern.compile(taskResourceCommentTag.getPlaceholderRegex()).matcher(mapping.getParsedText());
                        while (placeholderMatcher.find()) {
                            newMappings.add(new Mapping(taskResourceCommentTag.getPlaceholder(), taskResourceCommentTag.toFilterableCommentString(), true));
                        }
                    }
                } else {
                    // Segments without this placeholder carry over unchanged, including tag
                    // segments from earlier passes.
                    newMappings.add(mapping);
                }
            }
            mappings = newMappings;
        }
        Mapping[] finalMappings = mappings.toArray(new Mapping[0]);
        for (int i = 0, n = finalMappings.length; i < n; i++) {
            Mapping mapping = finalMappings[i];
            // Only the parsed side has its doubled braces collapsed; the raw side of a plain
            // segment keeps them, so "a{{b" maps to "a{b".
            mapping.parsedText = parseSomeCharacters(mapping.getParsedText());
        }
        return finalMappings;
    }

    //When any tag has a negative position, renumbers the tags from 0 in the order their placeholders appear in the text
    public void normalizeTags() {
        boolean requiresNormalization = false;
        for (Integer key : textTagsMap.keySet()) {
            // Ends true exactly when some key is negative; with an empty map it stays false and
            // nothing changes.
            requiresNormalization = key < 0;
            if (requiresNormalization) {
                break;
            }
        }
        if (requiresNormalization) {
            // Tags are looked up in a copy of the map and stored anew, so a renumbered tag never
            // replaces a tag that is still to be renumbered.
            ArrayMap<Integer, TaskResourceCommentTag> oldTagsMap = new ArrayMap<>(textTagsMap);
            textTagsMap.clear();
            ArrayMap<Integer, String> newPlaceholders = new ArrayMap<>();
            StringBuffer localUnparsed = new StringBuffer();
            // Finds every unescaped "{N}" in the raw text, in text order, whether or not a tag
            // exists for N.
            Matcher localMatcher = Pattern.compile(getPlaceholdersRegex()).matcher(getUnparsedText());
            // Next new position; it grows only when a placeholder finds a tag that has not been
            // renumbered yet.
            int position = 0;
            while (localMatcher.find()) {
                String capturedString = localMatcher.group(0);
                if (capturedString != null && capturedString.length() > 2) {
                    try {
                        // Takes the number between the braces; a value outside the int range
                        // throws, and that placeholder is left as written.
                        int oldPosition = Integer.parseInt(capturedString.substring(1, capturedString.length() - 1));
                        // Looked up in the copy by the old number, because renumbered tags already
                        // carry their new positions.
                        TaskResourceCommentTag taskResourceCommentTag = oldTagsMap.get(oldPosition);
                        if (taskResourceCommentTag != null && !newPlaceholders.containsKey(oldPosition)) {
                            try {
                                // Every tag referenced in the text is renumbered, positive ones
                                // too. Example: raw "{-3} and {5} and {-3}" with tags at -3 and 5
                                // becomes "{0} and {1} and {0}".
                                taskResourceCommentTag.setPosition(position);
                                String newPlaceholder = taskResourceCommentTag.getPlaceholder();
                                textTagsMap.put(taskResourceCommentTag.getPosition(), taskResourceCommentTag);
                                // Every occurrence of the same old number takes this placeholder.
                                // A later occurrence takes no new position.
                                newPlaceholders.put(oldPosition, newPlaceholder);
                            }
                            catch (NumberFormatException e1) {

                            }
                            position++;
                        }
                        String replacement = newPlaceholders.get(oldPosition);
                        // A placeholder with no tag gets no appendReplacement, so its original
                        // text is copied by the next append.
                        if (replacement != null) {
                            localMatcher.appendReplacement(localUnparsed, Matcher.quoteReplacement(replacement));
                        }
                    }
                    catch (NumberFormatException e) {

                    }
                }
            }
            // Copies the text after the last replaced placeholder.
            localMatcher.appendTail(localUnparsed);
            // Tags that were not renumbered keep their positions.
            for (Map.Entry<Integer, TaskResourceCommentTag> oldTagEntry : oldTagsMap.entrySet()) {
                // A tag whose old key a renumbered tag has already taken is dropped. A kept tag
                // also keeps its position field, so a negative one stays negative.
                if (!newPlaceholders.containsKey(oldTagEntry.getKey()) && !textTagsMap.containsKey(oldTagEntry.getKey())) {
                    textTagsMap.put(oldTagEntry.getKey(), oldTagEntry.getValue());
                }
            }
            // Stores the rewritten raw text and rebuilds the displayed text with the new keys;
            // until this call, text still shows the old state.
            setUnparsedText(localUnparsed.toString());
        }
    }

    private String getPlaceholdersRegex() {
        // Same escape rules as a tag's regex, with the number being any integer with an optional
        // minus sign. Leading zeros match too, so "{007}" parses as 7. The {0,999} caps keep the
        // lookbehinds bounded in length, which Java requires.
        return "(?<!([^\\{]|^)\\{(\\{\\{){0,999})(?<=([^\\{]|^)(\\{\\{){0,999})\\{(-?[0-9]\\d*)\\}(?!\\}(\\}\\})*([^\\}]|$))(?=(\\}\\})*([^\\}]|$))";
    }

    /**
     * One segment from getUnparsedTextMappings, which rewrites parsedText after construction.
     */
    public static class Mapping {

        private String unparsedText;
        private String parsedText;
        /**
         * Set only for segments emitted in place of a tag.
         */
        private boolean hasTag;

        public Mapping(String unparsedText, String parsedText, boolean hasTag) {
            super();
            this.unparsedText = unparsedText;
            this.parsedText = parsedText;
            this.hasTag = hasTag;
        }

        public String getUnparsedText() {
            return unparsedText;
        }

        public String getParsedText() {
            return parsedText;
        }

        public boolean hasTag() {
            return hasTag;
        }

        public boolean hasPlaceholder() {
            // True whenever the raw and parsed text differ. That includes tag segments whose
            // display string is not the placeholder, and plain segments whose doubled braces were
            // collapsed.
            return !QObjects.equals(getUnparsedText(), getParsedText());
        }
    }
}
