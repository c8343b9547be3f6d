/*
 * Case-insensitive sensitive-word check backed by a word list that is loaded once from the
 * classpath into a singleton. Each line is trimmed, blank lines are dropped and words are
 * lowercased. The check lowercases the text and reports whether any word appears in it as a
 * substring.
 */
package gz.lp.common.core.utils.keyword;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * 敏感词过滤，词库为 classpath 下的 sensitive-words.txt，每行一个词
 */
public final class SensitiveWordFilter {
    private static final SensitiveWordFilter INSTANCE = new SensitiveWordFilter();

    private final List<String> words;

    private SensitiveWordFilter() {
        try (InputStream in = SensitiveWordFilter.class.getClassLoader().getResourceAsStream("sensitive-words.txt")) {
            // A read failure here aborts class initialization, so no instance exists without a
            // loaded list.
            words = new String(in.readAllBytes(), StandardCharsets.UTF_8).lines()
                    .map(String::trim).filter(w -> !w.isEmpty()).map(String::toLowerCase).toList();
        } catch (IOException e) {
            throw new UncheckedIOException("读取敏感词库失败", e);
        }
    }

    public static SensitiveWordFilter getSensitiveWordFilter() {
        return INSTANCE;
    }

    /** 文本中是否含有敏感词（不区分大小写）；任一匹配方式命中与否相同 */
    public boolean isContaintSensitiveWord(String txt, int matchType) {
        String text = txt.toLowerCase();
        // This is a plain substring search: the word "ab" matches "xABy". matchType does not
        // affect the result.
        return words.stream().anyMatch(text::contains);
    }
}
