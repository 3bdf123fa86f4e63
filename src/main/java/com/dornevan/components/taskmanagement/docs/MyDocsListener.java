/*
 * Callback that receives the result strings of a document prompt, or null when the prompt cannot
 * run.
 */
package com.dornevan.components.taskmanagement.docs;

import java.util.List;

public interface MyDocsListener {
    void onDocsResult(List<String> response);
}
