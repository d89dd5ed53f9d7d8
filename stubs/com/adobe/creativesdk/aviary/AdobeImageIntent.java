package com.adobe.creativesdk.aviary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.adobe.creativesdk.aviary.internal.filters.ToolsFactory;

import java.io.File;

/**
 * Stand-in for the image editor SDK's intent builder, which no registry serves. The editor is an
 * outside program and is not rebuilt here: build() gives the ACTION_EDIT intent that carries the
 * image uri, the output file, the format and the tools; the editor answers with "bitmap-changed"
 * and "extra-output-uri".
 */
public class AdobeImageIntent {

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_EDIT);

        public Builder(Context context) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        public Builder setData(Uri uri) {
            intent.setDataAndType(uri, "image/*");
            return this;
        }

        public Builder withOutput(File file) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            return this;
        }

        public Builder withOutputFormat(Bitmap.CompressFormat format) {
            intent.putExtra("output-format", format.name());
            return this;
        }

        public Builder withToolList(ToolsFactory.Tools[] tools) {
            String[] names = new String[tools.length];
            for (int i = 0; i < tools.length; i++) {
                names[i] = tools[i].name();
            }
            intent.putExtra("tools-list", names);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
