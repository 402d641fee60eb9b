// Stand-in for the Tencent COS Android SDK (com.tencent.cos.xml, not served). COS object storage is a
// service that is not rebuilt: buckets are folders under <files dir>/cos, objects are files under
// their bucket's folder (named by their key), and a bucket's ACL is kept in <files dir>/cos/.acl.
// A put into a bucket that is not there yet creates it (the app's bucket is made in the COS console,
// outside the app). Each call runs on one worker thread and answers its listener from there; an
// object's access URL is the file:// URL of its local copy.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.bucket.BucketACLRequest;
import com.tencent.cos.xml.model.bucket.HeadBucketRequest;
import com.tencent.cos.xml.model.bucket.HeadBucketResult;
import com.tencent.cos.xml.model.bucket.PutBucketACLRequest;
import com.tencent.cos.xml.model.bucket.PutBucketACLResult;
import com.tencent.cos.xml.model.bucket.PutBucketRequest;
import com.tencent.cos.xml.model.bucket.PutBucketResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CosXmlService {
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private final File root;
    /**
     * Kept but never read in this stub. The COS SDK takes the region from this config to reach the
     * bucket's host.
     */
    private final CosXmlServiceConfig config;

    public CosXmlService(Context context, CosXmlServiceConfig config) {
        this.root = new File(context.getFilesDir(), "cos");
        this.config = config;
    }

    private interface Call {
        CosXmlResult run() throws CosXmlClientException, CosXmlServiceException;
    }

    private void async(CosXmlRequest request, CosXmlResultListener listener, Call call) {
        worker.execute(() -> {
            CosXmlResult result;
            try {
                result = call.run();
            } catch (CosXmlClientException e) {
                listener.onFail(request, e, null);
                return;
            } catch (CosXmlServiceException e) {
                listener.onFail(request, null, e);
                return;
            }
            listener.onSuccess(request, result);
        });
    }

    private File bucketDir(String bucket) throws CosXmlClientException {
        if (bucket == null || bucket.isEmpty() || bucket.startsWith(".") || bucket.contains("/")) {
            throw new CosXmlClientException("invalid bucket name: " + bucket);
        }
        return new File(root, bucket);
    }

    private void writeAcl(String bucket, BucketACLRequest request) throws CosXmlClientException {
        Properties acl = new Properties();
        if (request.getXCOSACL() != null) acl.setProperty("acl", request.getXCOSACL().getAcl());
        if (request.getXCOSGrantRead() != null) acl.setProperty("read", request.getXCOSGrantRead().getAccount());
        if (request.getXCOSGrantWrite() != null) acl.setProperty("write", request.getXCOSGrantWrite().getAccount());
        if (request.getXCOSReadWrite() != null) acl.setProperty("readwrite", request.getXCOSReadWrite().getAccount());
        File file = new File(new File(root, ".acl"), bucket + ".properties");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            acl.store(out, null);
        } catch (IOException e) {
            throw new CosXmlClientException(e.toString());
        }
    }

    public void putBucketAsync(PutBucketRequest request, CosXmlResultListener listener) {
        async(request, listener, () -> {
            File dir = bucketDir(request.getBucket());
            if (dir.isDirectory()) throw new CosXmlServiceException("BucketAlreadyExists", request.getBucket());
            if (!dir.mkdirs()) throw new CosXmlClientException("cannot create " + dir);
            writeAcl(request.getBucket(), request);
            return new PutBucketResult();
        });
    }

    public void headBucketAsync(HeadBucketRequest request, CosXmlResultListener listener) {
        async(request, listener, () -> {
            if (!bucketDir(request.getBucket()).isDirectory()) {
                throw new CosXmlServiceException("NoSuchBucket", request.getBucket());
            }
            return new HeadBucketResult();
        });
    }

    public void putBucketACLAsync(PutBucketACLRequest request, CosXmlResultListener listener) {
        async(request, listener, () -> {
            if (!bucketDir(request.getBucket()).isDirectory()) {
                throw new CosXmlServiceException("NoSuchBucket", request.getBucket());
            }
            writeAcl(request.getBucket(), request);
            return new PutBucketACLResult();
        });
    }

    public void putObjectAsync(PutObjectRequest request, CosXmlResultListener listener) {
        async(request, listener, () -> {
            File src = new File(request.getSrcPath());
            if (!src.isFile()) throw new CosXmlClientException("source file not found: " + src);
            String key = request.getCosPath();
            while (key.startsWith("/")) key = key.substring(1);
            if (key.isEmpty() || key.contains("..")) throw new CosXmlClientException("invalid key: " + request.getCosPath());
            File target = new File(bucketDir(request.getBucket()), key);
            // The mkdirs call also creates a missing bucket folder. COS itself answers a put into
            // a bucket that does not exist with a NoSuchBucket error.
            target.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            } catch (IOException e) {
                throw new CosXmlClientException(e.toString());
            }
            PutObjectResult result = new PutObjectResult();
            // The COS SDK gives the uploaded object's https URL on the bucket's domain instead.
            result.accessUrl = "file://" + target.getAbsolutePath();
            return result;
        });
    }
}
