// Stand-in for the Umeng update SDK: only the members the app calls are present.
package com.umeng.update;

public class UpdateResponse {
}
