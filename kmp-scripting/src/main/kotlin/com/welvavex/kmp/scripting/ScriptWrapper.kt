/*
 * Builds JavaScript source text that runs a user script inside a function and reports its outcome
 * to host objects. Each builder first passes the script through cleanScript, then inlines it as a
 * function body, so a top-level return gives the result. wrapScriptAndScriptData prepends data and
 * hands a JSON string to UnityClient.callback. The sync and async builders report through complete
 * or failure on the given bridge namespace, and their paths end by calling
 * UnityClientInternal.scriptComplete when it exists.
 */
package com.welvavex.kmp.scripting

object ScriptWrapper {

    /**
     * The template has four %s slots in format order: the first three take the same bridge object
     * name and the fourth takes the script body. The onerror handler returns true and calls
     * scriptComplete, so a syntax error still reports failure and ends the run.
     */
    val HTML_WRAPPER = """
<!DOCTYPE html>
<html>
<head>
    <script>
        window.onerror = function(message, source, lineno, colno, error) {
            console.error('JavaScript Error:', message, 'at line', lineno);
            if (typeof %s !== 'undefined' && typeof %s.failure !== 'undefined') {
                %s.failure('SyntaxError: ' + message + ' at line ' + lineno);
            }
            if (typeof UnityClientInternal !== 'undefined' && typeof UnityClientInternal.scriptComplete !== 'undefined') {
                UnityClientInternal.scriptComplete();
            }
            return true;
        };
    </script>
</head>
<body>
    <script>
        %s
    </script>
</body>
</html>""".trimIndent()

    /**
     * Wrap JS data and script into executable script with cleanup logic.
     */
    fun wrapScriptAndScriptData(script: String, jsData: String?): String {
        // The data is placed before the script so its declarations are in scope; a null jsData
        // leaves a bare ";". A string result is passed through unchanged, and any other result is
        // JSON.stringify'd. Without a callback, the JSON string is the script's final expression
        // value.
        return """
        ${jsData.orEmpty()};
        let rawResult;
        const log = function(msg) { UnityClient.log(msg); };
        log("Starting script execution!"); 

        try {
            rawResult = (()=>{${cleanScript(script)}})();
        } catch (e) {
            log("Script Error: " + e.message); 
            rawResult = {
                result: "error",
                data: e.message
            };
        }
        
        const jsonResult = (typeof rawResult == "string") ? rawResult : JSON.stringify(rawResult);
        
        if (typeof UnityClient.callback !== 'undefined') {
            try {
                UnityClient.callback(jsonResult);
            } finally {
                if (typeof UnityClientInternal !== 'undefined' && typeof UnityClientInternal.scriptComplete !== 'undefined') {
                    UnityClientInternal.scriptComplete();
                } else {
                    log("UnityClientInternal or scriptComplete is undefined");
                }
            }
        } else {
            (function() { return jsonResult; })();
        }
    """.trimIndent()
    }

    fun createSyncWrappedScript(script: String, bridgeNamespace: String): String {
        // A thrown error goes to failure as e.toString(); the finally block calls scriptComplete
        // after either complete or failure.
        return """
            try {
                const result = (function() { ${ cleanScript(script) } })();
                $bridgeNamespace.complete(JSON.stringify(result));
            } catch (e) {
                $bridgeNamespace.failure(e.toString());
            } finally {
                if (typeof UnityClientInternal !== 'undefined' && 
                    typeof UnityClientInternal.scriptComplete !== 'undefined') {
                    UnityClientInternal.scriptComplete();
                }
            }
        """.trimIndent()
    }


    fun createAsyncWrappedScript(script: String, bridgeNamespace: String): String {
        // The async wrapper lets the script use await. If the resolved result is undefined,
        // neither complete nor failure is called, and only scriptComplete runs. The outer catch
        // covers errors thrown outside the promise chain.
        return """
            try {
                const rawScriptResult = (async () => { ${ cleanScript(script) } })();
                Promise.resolve(rawScriptResult)
                .then(result => {
                    if (result !== undefined) {
                        $bridgeNamespace.log(JSON.stringify(result));
                        const resultStr = JSON.stringify(result);
                        $bridgeNamespace.complete(resultStr);
                    }
                }).catch(error => {
                    console.error("Error in script execution:", error);
                    $bridgeNamespace.failure(error.toString());
                }).finally(() => {
                    if (typeof UnityClientInternal !== 'undefined' && 
                        typeof UnityClientInternal.scriptComplete !== 'undefined') {
                        UnityClientInternal.scriptComplete();
                    }
                });
            } catch (e) {
                console.error("Synchronous Error in script execution:", e);
                $bridgeNamespace.failure(e.toString());
                if (typeof UnityClientInternal !== 'undefined' && 
                    typeof UnityClientInternal.scriptComplete !== 'undefined') {
                    UnityClientInternal.scriptComplete();
                }
            }
        """.trimIndent()
    }

    /**
     * Trims the script, removes a leading "javascript:" prefix and normalizes a "(...())" IIFE to "(...)()".
     */
    private fun cleanScript(script: String): String {
        var cleanedScript = script.trim()
        val prefix = "javascript:"
        // ignoreCase means "JavaScript:" is stripped too.
        if (cleanedScript.startsWith(prefix, ignoreCase = true)) {
            cleanedScript = cleanedScript.substring(prefix.length)
        }

        // Rewrite an IIFE written as '(fn())' into the form '(fn)()'
        if (cleanedScript.startsWith("(") && cleanedScript.endsWith("())") && cleanedScript.length > 4) {
            // Example: "(f())" has length 5, so substring(1, 2) gives "f" and the result is
            // "(f)()". The length guard keeps "(())" and "())" out, where the range would be empty
            // or invalid.
            cleanedScript = cleanedScript.substring(1, cleanedScript.length - 3)
            cleanedScript = "($cleanedScript)()"
        }

        // Trimming again removes the space left after a prefix, as in "javascript: run()".
        return cleanedScript.trim()
    }
}
