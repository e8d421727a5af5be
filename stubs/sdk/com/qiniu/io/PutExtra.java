// Stand-in for the Qiniu upload SDK: only the members the app calls are present.
package com.qiniu.io;

public class PutExtra {
}
