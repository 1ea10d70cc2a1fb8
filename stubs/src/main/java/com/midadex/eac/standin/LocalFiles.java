/*
 * Stands in for the file work of the EAC's utilities and components: every host is this machine,
 * so every path is a local one.
 */
package com.midadex.eac.standin;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class LocalFiles {

    private LocalFiles() {
    }

    /**
     * @return the matches of a pattern with '*' in its last part, or else the path itself when it
     *         exists; a missing directory has no matches
     */
    static List<Path> matches(String pattern)
        throws IOException
    {
        Path path = Paths.get(pattern);
        if (!isPattern(path)) {
            return Files.exists(path) ? List.of(path) : List.of();
        }
        List<Path> found = new ArrayList<>();
        if (Files.isDirectory(path.getParent())) {
            try (DirectoryStream<Path> entries = Files.newDirectoryStream(path.getParent(), path.getFileName().toString())) {
                entries.forEach(found::add);
            }
        }
        Collections.sort(found);
        return found;
    }

    /**
     * @return the entries of a directory, or the matches of a pattern
     */
    static List<Path> list(String path)
        throws IOException
    {
        return matches(isPattern(Paths.get(path)) ? path : path + "/*");
    }

    /**
     * Copies like cp -r: each match of a pattern goes into the destination directory, a single
     * source to the destination path, or into it when that is a directory. Missing destination
     * folders are made.
     */
    static void copy(String source, String destination)
        throws IOException
    {
        List<Path> sources = matches(source);
        if (sources.isEmpty()) {
            throw new NoSuchFileException(source);
        }
        Path dest = Paths.get(destination);
        boolean into = isPattern(Paths.get(source)) || Files.isDirectory(dest);
        for (Path from : sources) {
            Path to = into ? dest.resolve(from.getFileName()) : dest;
            for (Path file : walk(from)) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.createDirectories(target.getParent());
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Deletes the matches of a pattern, folders with their contents.
     */
    static void delete(String pattern)
        throws IOException
    {
        for (Path match : matches(pattern)) {
            List<Path> files = walk(match);
            files.sort(Comparator.reverseOrder());
            for (Path file : files) {
                Files.delete(file);
            }
        }
    }

    private static boolean isPattern(Path path) {
        return path.getFileName().toString().contains("*");
    }

    private static List<Path> walk(Path top)
        throws IOException
    {
        try (Stream<Path> files = Files.walk(top)) {
            return files.collect(Collectors.toList());
        }
    }
}
