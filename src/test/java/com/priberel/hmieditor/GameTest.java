package com.priberel.hmieditor;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/** A test class of its own JVM, with one game in a fresh game directory. */
abstract class GameTest {
    /**
     * Static, so all tests of a class share the directory and the game.
     */
    @TempDir
    static Path dir;
    static Game game;

    @BeforeAll
    static void startGame() {
        game = new Game(dir);
    }
}
