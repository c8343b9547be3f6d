package gz.lp.common.core.utils.keyword;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 敏感词过滤（DFA 词树），词库为 classpath 下的 sensitive-words.txt，每行一个词
 */
public final class SensitiveWordFilter {
    /** 最小匹配：命中最短的词即止 */
    public static final int MIN_MATCH_TYPE = 1;
    /** 最大匹配：尽量命中最长的词 */
    public static final int MAX_MATCH_TYPE = 2;

    private static final String WORD_FILE = "sensitive-words.txt";
    private static final Character END = '\0';
    private static volatile SensitiveWordFilter instance;

    /** 词树：每层以字符为键，END 键表示一个词在此结束 */
    private final Map<Character, Map<Character, ?>> root = new HashMap<>();

    private SensitiveWordFilter() {
        InputStream in = SensitiveWordFilter.class.getClassLoader().getResourceAsStream(WORD_FILE);
        if (in == null) {
            throw new IllegalStateException("缺少敏感词库 " + WORD_FILE);
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                addWord(line.trim().toLowerCase());
            }
        } catch (IOException e) {
            throw new UncheckedIOException("读取敏感词库失败", e);
        }
    }

    public static SensitiveWordFilter getSensitiveWordFilter() {
        if (instance == null) {
            synchronized (SensitiveWordFilter.class) {
                if (instance == null) {
                    instance = new SensitiveWordFilter();
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private void addWord(String word) {
        if (word.isEmpty() || word.startsWith("#")) {
            return;
        }
        Map<Character, Map<Character, ?>> node = root;
        for (char c : word.toCharArray()) {
            node = (Map<Character, Map<Character, ?>>) node.computeIfAbsent(c, k -> new HashMap<>());
        }
        node.put(END, new HashMap<>());
    }

    /** 文本中是否含有敏感词（不区分大小写） */
    public boolean isContaintSensitiveWord(String txt, int matchType) {
        if (txt == null) {
            return false;
        }
        String text = txt.toLowerCase();
        for (int i = 0; i < text.length(); i++) {
            if (checkSensitiveWord(text, i, matchType) > 0) {
                return true;
            }
        }
        return false;
    }

    /** 从 begin 开始命中的敏感词长度，没有命中为 0 */
    @SuppressWarnings("unchecked")
    private int checkSensitiveWord(String text, int begin, int matchType) {
        Map<Character, Map<Character, ?>> node = root;
        int matched = 0;
        for (int i = begin; i < text.length(); i++) {
            node = (Map<Character, Map<Character, ?>>) node.get(text.charAt(i));
            if (node == null) {
                break;
            }
            if (node.containsKey(END)) {
                matched = i - begin + 1;
                if (matchType == MIN_MATCH_TYPE) {
                    break;
                }
            }
        }
        return matched;
    }
}
