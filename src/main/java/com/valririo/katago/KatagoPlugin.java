/*
 * Deploys a "katago" executable for the device ABI from app assets into the files directory, marks
 * it executable, and runs it as a child process on request from Dart. Dart drives it through the
 * methods channel ("start", "sendCommand", "destroy"). Background threads read the process's
 * stdout and stderr line by line and forward them to two event channels. The forwarding goes
 * through LogStreamHandler.sendLog, which posts each line to the Handler created at attach. Asset
 * copying is skipped when a stored hash matches the asset's hash. onAttachedToEngine must run
 * before any method call, since it creates the context, handler and engine that every other part
 * reads.
 */
package com.valririo.katago;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class KatagoPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  private LogStreamHandler stdoutHandler;
  private LogStreamHandler stderrHandler;
  private MethodChannel channel;
  private EngineProcess engine;
  private Context context;
  private Handler handler;

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    this.context = flutterPluginBinding.getApplicationContext();

    engine = this.new EngineProcess();
    // A Handler built without a Looper binds to the current thread's Looper; every sendLog posts
    // there.
    handler = new Handler();
    stdoutHandler = this.new LogStreamHandler();
    stderrHandler = this.new LogStreamHandler();
    DartExecutor messenger = flutterPluginBinding.getFlutterEngine().getDartExecutor();

    channel = new MethodChannel( messenger, "plugins.valririo.com/katago/methods");
    EventChannel stdoutChannel = new EventChannel( messenger, "plugins.valririo.com/katago/stdout");
    EventChannel stderrChannel = new EventChannel( messenger, "plugins.valririo.com/katago/stderror");

    channel.setMethodCallHandler(this);
    stdoutChannel.setStreamHandler( stdoutHandler);
    stderrChannel.setStreamHandler( stderrHandler);

    // Runs on every attach, so the executable is in place before "start" arrives; unchanged assets
    // are not recopied.
    deployEngine();
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
    engine.destroy();
  }

  private class EngineProcess {
    private Process process;
    private Thread waiterThread;
    private Thread stderrThread;
    private Thread stdoutThread;
    private PrintWriter writer;
    private List<String> arguments;
    /**
     * Written from the reader and waiter threads, hence volatile.
     */
    private volatile boolean running;
    private volatile boolean hasStderrOutput;

    public void start( List<String> args) {
      arguments = args;
      arguments.set( 0, getFilesDirectory().toString() + "/katago");
      Log.w( "KatagoPlugin", "start engine, args:" + arguments);
      launch();
    }

    protected void launch() {
      try {
        ProcessBuilder pb = new ProcessBuilder( arguments);

        // Serializes process creation with any other code holding the same lock.
        synchronized( EngineUtil.lock) {
          process = pb.start();
        }

        // Launch thread to wait the engine process exit
        waiterThread = new Thread( new Runnable() {
          public void run() {
            try {
              if( process != null)
                process.waitFor();
              running = false;

              if( !hasStderrOutput)
                stderrHandler.sendLog( "start engine fail!");
              else
                stderrHandler.sendLog( "engine terminated!");
            }
            catch (InterruptedException e) {

            }
          }
        });
        waiterThread.start();

        stdoutThread = new Thread( new Runnable() {
          public void run() {
            // A local copy keeps this loop reading the same process even if destroy() nulls the
            // field.
            Process proc = process;
            if( proc == null) return;
            InputStream in = proc.getInputStream();
            InputStreamReader inB = new InputStreamReader( in);
            BufferedReader reader = new BufferedReader( inB, 2048);

            try {
              // Ends when readLine returns null at stream close, or on interrupt; lines are
              // trimmed and blank ones dropped, so "  = 5 " is sent as "= 5".
              for (;;) {
                String line = reader.readLine();
                if( line == null) break;

                if( proc == null) break;
                if( Thread.currentThread().isInterrupted()) break;

                line = line.trim();
                if( line.isEmpty()) continue;

                stdoutHandler.sendLog( line);
              }
            } catch (IOException e) {
              e.printStackTrace();
              stderrHandler.sendLog( e.toString());
            }
          }
        });
        stdoutThread.start();

        stderrThread = new Thread( new Runnable() {
          public void run() {
            // After an IOException the outer loop re-reads the process field and opens a new
            // reader; it stops once destroy() has set it to null.
            for (;;) {
              Process proc = process;
              if( proc == null) break;

              InputStream err = proc.getErrorStream();
              InputStreamReader errB = new InputStreamReader( err);
              BufferedReader reader = new BufferedReader( errB, 4096);

              try {
                boolean init = true;
                for (;;) {
                  String line = reader.readLine();
                  if( line == null) return;

                  if( proc == null) return;
                  if( Thread.currentThread().isInterrupted()) return;
                  // The first stderr line is the only signal the engine started; it chooses the
                  // waiter's message.
                  if( init) {
                    init = false;
                    hasStderrOutput = true;
                    running = true;
                  }
                  stderrHandler.sendLog( line);
                }
              } catch (IOException e) {
                e.printStackTrace();
                stderrHandler.sendLog( e.toString());
              }
            }
          }
        });
        stderrThread.start();

        writer = new PrintWriter( process.getOutputStream());
      }
      catch( IOException e) {
        stderrHandler.sendLog( e.getMessage());
      }
    }

    /**
     * cmd is written as given, with no line ending added, so callers must include one; flush makes
     * it reach the engine at once.
     */
    public void sendCommand( String cmd) {
      if( process != null) {
        writer.print( cmd);
        writer.flush();
      }
    }

    /**
     * Closing stdin before destroying lets the process see end of input; nulling process turns
     * later calls into no-ops.
     */
    public void destroy() {
      if( process != null) {
        writer.close();

        process.destroy();
        process = null;
      }
    }
  }

  private File getFilesDirectory()
  {
    return context.getFilesDir();
  }

  /**
   * Hashes the asset with SHA-1 and returns -1 when it cannot be read or SHA-1 is unavailable.
   */
  private final long computeAssetHash(String assetPath) {
    InputStream is = null;
    try {
      is = context.getAssets().open(assetPath);

      MessageDigest digest = MessageDigest.getInstance("SHA-1");
      byte[] buf = new byte[8192];
      while (true) {
        int lenRead = is.read(buf);
        if (lenRead > 0) {
          digest.update(buf, 0, lenRead);
        } else {
          break;
        }
      }

      // digest(input) feeds one extra zero byte before finishing.
      byte[] digestBytes = digest.digest(new byte[] { 0 });
      long hash = 0;
      for (int i = 0; i < 8; i++)
        hash ^= (((long)digestBytes[i]) << (8*i));
      return hash;
    }
    catch(IOException e) {
      return -1;
    }
    catch(NoSuchAlgorithmException e) {
      return -1;
    }
    finally {
      if(is != null) {
        try {
          is.close();
        }
        catch(IOException e) {
          // Ignore exception in close
        }
      }
    }
  }

  protected String getSignFilePath( String dst) {
    // For "katago" this yields "<filesDir>/katago_sf".
    return getFilesDirectory().getAbsolutePath() + "/" + dst + "_sf";
  }

  /**
   * Copy file asset to the data directory
   * @param folderOfFile Directory to place file asset
   * @param folderInAsset Folder that contains file asset
   * @param fileName Name of file asset
   * @return Whether an copy performed
   */
  private boolean copyAssetIfChanged(String folderOfFile, String folderInAsset, String fileName) {
    File dstPath = new File(folderOfFile, fileName);
    File fileSignature = new File( getSignFilePath( fileName));

    // A missing signature gives 0 and a failed hash gives -1; equal values, including both -1,
    // skip the copy.
    long lastHash = readStoredHash(fileSignature);
    long assetHash = computeAssetHash(folderInAsset + "/" + fileName);

    if (lastHash == assetHash)
      return false;

    if (dstPath.exists())
      dstPath.delete();

    try {
      dstPath.getParentFile().mkdirs();
      dstPath.createNewFile();

      InputStream is = context.getAssets().open(folderInAsset + "/" + fileName);
      OutputStream os = new FileOutputStream(dstPath);
      byte[] buf = new byte[4096];
      for (;;) {
        int lenRead = is.read(buf);
        if (lenRead > 0)
          os.write(buf, 0, lenRead);
        else
          break;
      }

      os.close();
      is.close();

      // Stored only after the full copy, so an interrupted copy keeps the old signature and is
      // retried on the next attach.
      writeStoredHash(fileSignature, assetHash);

      return true;
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Reached only after an IOException during the copy.
    return false;
  }

  private final void makeExecutable(String path) {
    // A failed chmod is only logged; deployment carries on.
    if( !EngineUtil.chmod(path)) {
      Log.e("KatagoPlugin", "chmod engine to excutable fail!!!");
    }
  }

  private void deployEngine(){
    String abi;
    if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
      abi = Build.CPU_ABI;
    else
      abi = Build.SUPPORTED_ABIS[0];
    // Any ABI containing "arm64" uses the arm64-v8a folder; all others, e.g. "x86_64", fall back
    // to armeabi-v7a.
    if( abi.contains("arm64"))
      abi = "arm64-v8a";
    else
      abi = "armeabi-v7a";
    Log.w( "KatagoPlugin", "copy engine abi:" + abi);

    // Copies asset "<abi>/katago" to "<filesDir>/katago", the same path start() runs.
    copyAssetIfChanged(this.getFilesDirectory().toString(), abi, "katago");
    makeExecutable(this.getFilesDirectory().toString() + "/katago");
  }

  private final long readStoredHash(File file) {
    InputStream fstream = null;
    try {
      fstream = new FileInputStream(file);

      DataInputStream stream = new DataInputStream(fstream);
      // Reads 8 bytes as a big-endian long; a missing or shorter file throws and yields 0.
      return stream.readLong();
    }
    catch(IOException e) {
      return 0;
    }
    finally {
      if(fstream != null) {
        try {
          fstream.close();
        }
        catch(IOException e) {
          // Ignore exception in close
        }
      }
    }
  }

  private final void writeStoredHash(File file, long hash) {
    DataOutputStream stream = null;
    try {
      FileOutputStream fstream = new FileOutputStream(file);
      stream = new DataOutputStream(fstream);
      // Write failures are ignored, which leaves the old or missing signature and causes a recopy
      // next time.
      stream.writeLong(hash);
    }
    catch(IOException e) {
      // Ignore exception
    }
    finally {
      if(stream != null) {
        try {
          stream.close();
        }
        catch(IOException e) {
          // Ignore exception in close
        }
      }
    }
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("start")) {
      // Casts are unchecked: "start" needs a List and "sendCommand" a String, or a
      // ClassCastException is thrown.
      List arguments = (List) call.arguments;
      engine.start(arguments);
      // Success is returned as soon as launch returns; a launch failure shows up only on the
      // stderr channel.
      result.success(null);
    } else if (call.method.equals("sendCommand")) {
      String cmd = (String)call.arguments;
      engine.sendCommand( cmd);
      result.success( null);
    } else if (call.method.equals("destroy")) {
      engine.destroy();
      result.success( null);
    } else {
      result.notImplemented();
    }
  }

  private class LogStreamHandler implements EventChannel.StreamHandler {
    /**
     * Stays null until Dart listens; lines sent while it is null are dropped.
     */
    private EventChannel.EventSink sink = null;

    @Override
    public void onCancel( Object o) {
      sink = null;
    }

    @Override
    public void onListen( Object o, EventChannel.EventSink sink) {
      this.sink = sink;
    }

    public void sendLog(final String str) {
      // The sink is read when the posted task runs, so a cancel before then drops the line.
      handler.post(new Runnable() {
        @Override
        public void run() {
          if( sink != null) sink.success( str);
        }
      });
    }
  }

}
