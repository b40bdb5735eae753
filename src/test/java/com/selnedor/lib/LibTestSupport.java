/*
 * Sends the ad library's remote lookups to files in a temporary folder and to the StubServer, so
 * Robolectric tests run without a network. It also builds exchange JSON, writes files and runs the
 * main looper while background work finishes. pointAt must run before anything reads AdDefaults or
 * starts SsaService, because it reassigns their static fields and clears SsaService.initialized.
 * Tests then write into the folder it returns and poll with waitFor.
 */
package com.selnedor.lib;

import android.os.Looper;

import com.selnedor.lib.config.AdDefaults;
import com.selnedor.lib.service.SsaService;
import com.weather.v360.StandIn;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Points SsaService's exchange and upgrade URLs at files of the test (file: URLs), its app server
 * and the weather addresses at the stand-in server, and waits for the library's background work.
 */
public class LibTestSupport {

    /** Returns the folder that stands for the repository the URLs name; the next init counts a launch. */
    public static File pointAt(File root) throws Exception {
        // StandIn sets an http scheme and all three SsaService hosts. The next lines overwrite the
        // scheme and the repository host, so only serverHost keeps pointing at the StubServer.
        StandIn.pointAppAtStandIn();
        StandIn.resetCityDatabase();
        SsaService.httpsScheme = "file:";
        SsaService.githubHost = "";
        SsaService.repoPath = root.getPath();
        // Set only after the scheme, host and repoPath above, so the four keys are built from the
        // redirected values.
        AdDefaults.keyDefault = AdDefaults.repoUrl("AppExchange.json");
        AdDefaults.keySecond = AdDefaults.repoUrl("AppExchange2.json");
        AdDefaults.keyThird = AdDefaults.repoUrl("AppExchange3.json");
        AdDefaults.keyFourth = AdDefaults.repoUrl("AppExchange4.json");
        SsaService.initialized = false;
        // Files the tests write into this repoBranch subfolder are what the file: URLs resolve to.
        File repo = new File(root, SsaService.repoBranch);
        repo.mkdirs();
        return repo;
    }

    /** An exchange list in the shape of app_exchange_left.json, one entry per name/package pair. */
    public static String exchangeList(String... nameAndPackage) {
        StringBuilder values = new StringBuilder();
        // Reads the arguments in pairs, so an odd count throws ArrayIndexOutOfBoundsException on
        // the last name. Keys are "a" plus the even index: ("Tide Tables", "com.example.tides",
        // "Chess", "com.example.chess") gives keys a0 and a2.
        for (int i = 0; i < nameAndPackage.length; i += 2) {
            values.append(i > 0 ? "," : "").append("\"a").append(i).append("\":{\"name\":\"").append(nameAndPackage[i])
                    .append("\",\"value\":\"").append(nameAndPackage[i + 1]).append("\",\"image\":\"\"}");
        }
        return "{\"AppExchange\":{\"values\":{" + values + "}}}";
    }

    public static void write(File file, String text) throws Exception {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    /** Lets the main looper run (advancing its clock a second a round) until done, at most about 10 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // Each round sleeps 100 ms of real time for worker threads, then moves the looper clock
        // one second. After 100 rounds it returns quietly even if done is still false, so callers
        // assert afterwards.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }
}
