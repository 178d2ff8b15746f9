// Adapter: the served diff-match-patch (com.sksamuel.diff) under the name Compare.java imports.
package name.fraser.neil.plaintext;

public class diff_match_patch extends com.sksamuel.diffpatch.DiffMatchPatch {
}
