/*
 * Initialises Fresco once at process start, before any Fresco-backed image view is created. The
 * config keeps image memory in Java buffers, transcodes in Java and disables native code, so the
 * pipeline runs without native libraries.
 */
package com.tj.newspaper;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * 应用入口：初始化Fresco（Java内存与解码，不加载native库），SimpleImageView依赖它
 */
public class NewspaperApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
        Fresco.initialize(this, config, null, false);
    }
}
