/*
 * Runs an embedded JDK HTTP server whose POST endpoint passes request bodies to a caller waiting
 * in getResult. The handler appends each POST body as a string to a ten-slot queue shared with
 * this service. getResult waits up to thirty seconds for that queue to become non-empty, takes one
 * entry and decrypts it with the supplied AESCrypt. The server starts inside the constructor, so
 * the endpoint is live as soon as construction returns, and onStop shuts it down.
 */
package vn.belrotro.api.crypt;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

class ListenService {
    /**
     * Thirty seconds in milliseconds, compared against differences of System.currentTimeMillis.
     */
    private static final int MAX_WAIT_TIME = 1000 * 30;
    private HttpServer server;
    /**
     * Bounded at 10 entries; when full, add in the handler throws IllegalStateException and the
     * handler's catch turns its message into the reply.
     */
    private BlockingQueue<String> queueLoad = new ArrayBlockingQueue<String>(10);

    public ListenService(int port) throws Exception {
        this.server = HttpServer.create(new InetSocketAddress(port), 0);
        this.server.createContext("/crypt_start_api/v1/load_key", new LoadPrivateKey(this.queueLoad));
        // With a null executor, requests run on the server's own dispatch thread.
        this.server.setExecutor(null); // creates a default executor
        this.server.start();
    }

    public synchronized void onStop() {
        try {
            if (this.server != null) {
                // A delay of zero stops at once without waiting for exchanges in progress.
                this.server.stop(0);
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Returns null once MAX_WAIT_TIME passes with nothing queued; synchronized, so concurrent
     * callers take entries one at a time.
     */
    public synchronized String getResult(AESCrypt crypt) throws InterruptedException, InvalidKeyException, InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException {
        long startTime = System.currentTimeMillis();
        do {
            if (this.getElapsedTime(startTime) >= MAX_WAIT_TIME) {
                return null;
            }
            // The loop re-checks the size without blocking until an entry appears or time runs
            // out.
            if (this.queueLoad.size() > 0) {
                break;
            }
        }
        while (true);
        // Takes the head entry, waiting up to five more seconds, and passes the result straight to
        // decrypt.
        String encryptStr = this.queueLoad.poll(5 * 1000, TimeUnit.MILLISECONDS);
        return crypt.decrypt(encryptStr);
    }

    private long getElapsedTime(long startTime) {
        return (System.currentTimeMillis() - startTime);
    }

    static class LoadPrivateKey implements HttpHandler {
        private final BlockingQueue<String> queueLoad;

        public LoadPrivateKey(BlockingQueue<String> queueLoad) {
            this.queueLoad = queueLoad;
        }

        @Override
        public void handle(HttpExchange t) throws IOException {
            // Default reply; a request that is not POST gets this unchanged and queues nothing.
            String response = "{\"err\" : 0,\"des\" : \"SUCCESS\" }";
            if (t.getRequestMethod().equals("POST")) {
                StringBuilder body = new StringBuilder();
                InputStreamReader reader = null;
                try {
                    // The body is decoded as UTF-8 and read in 256-char chunks until read returns
                    // -1.
                    reader = new InputStreamReader(t.getRequestBody(), "UTF-8");
                    int read;
                    char[] buffer = new char[256];
                    while ((read = reader.read(buffer)) != -1) {
                        body.append(buffer, 0, read);
                    }
                    this.queueLoad.add(body.toString());
                } catch (Exception e) {
                    // On failure the exception message replaces the JSON reply.
                    response = e.getMessage();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            System.out.println(e);
                        }
                    }
                }
            }
            // Status is 200 on every path, including failures.
            t.sendResponseHeaders(200, response.length());
            OutputStream os = t.getResponseBody();
            os.write(response.getBytes());
            os.close();
        }
    }
}
