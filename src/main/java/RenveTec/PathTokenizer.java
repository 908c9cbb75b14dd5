/*
 * Splits a selector path into tokens once in setPath, then hands them out in order through next
 * and hasNext, using a shared index that setPath resets to zero.
 */
package RenveTec;

import java.util.Vector;

/**
 * Separates a selector path into individual tokens.
 * It is not safe to use across threads.
 **/
class PathTokenizer {
    private Vector<String> tokens = null;
    private int index = 0;

    public void setPath( String path ) {
        tokens = splitPath( path );
        index = 0;
    }

    public String next() {
        // Returns null when no tokens remain or setPath was never called.
        if ( tokens == null || !hasNext() ) {
            return null;
        }

        return tokens.get( index++ );
    }

    public boolean hasNext() {
        return tokens != null && index < tokens.size();
    }

    // Begin private helpers ---------------------------------------------

    private static Vector<String> splitPath( String query )
    {
        Vector parts = new Vector();
        int segStart = 0;
        int currPos = 0;
        int len = query.length();
        char segType = '0'; // Start with a non-special type
        char prevChar;
    
        if ( len <= 0 ) {
            return parts;
        }
    
        do {
            // prevChar holds the previous character of the path; it starts as '0' so the first
            // character never counts as a repeat.
            prevChar = segType;
            segType = query.charAt( currPos );
    
            switch ( segType ) {
                case '.':
                    // A second consecutive dot emits the token "..", so "a..b" gives "a", "..",
                    // "b".
                    if ( prevChar == segType ) {
                        // Collapse path
                        parts.add( ".." );    
                    }
                    else if ( ( currPos - segStart ) > 0 ) {
                        parts.add( StringSplitter.slice(query,segStart,currPos) );
                    }
                    segStart = currPos + 1;
                    break;
                case '[':
                    if ( ( currPos - segStart ) > 0 )    {
                        parts.add( StringSplitter.slice(query,segStart,currPos) );
                    }
                    // segStart stays on the bracket so the ']' case can keep or strip it.
                    segStart = currPos;
                    break;
                case ']':
                    // A quote just before the closing bracket marks a quoted key: the slice starts
                    // two past the opening bracket and ends before the closing quote, dropping
                    // both.
                    if ( prevChar == '\'' ) {
                        // Strip the bracket and the quotes
                        parts.add( StringSplitter.slice(query,segStart + 2,currPos - 1) );
                    }
                    else {
                        // Include the bracket in the value
                        parts.add( StringSplitter.slice(query,segStart,currPos + 1) );
                    }
                    segStart = currPos + 1;
                    break;
            }
        }
        while ( ++currPos < len );
    
        // Get the tail of the expression if present
        if ( segStart < len ) {
            parts.add( StringSplitter.slice(query,segStart) );
        }
    
        return parts;
    }
}
