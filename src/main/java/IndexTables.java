/**
 * Assigns the consecutive indexes 0 to 16 to named groups and single entries, with four tip stages
 * holding two or three indexes each.
 */
public class IndexTables {
    
    public static int[] stage1Tips = {0, 1};
    public static int[] stage2Tips = {2, 3};
    public static int[] stage3Tips = {4, 5, 6};
    public static int[] stage4Tips = {7, 8, 9};

    public static int newGamePrompt = 10;

    public static int help = 11;

    public static int[] fifthGroup = {12, 13, 14};
    public static int about = 15;
    public static int moreGamesPrompt = 16;
 
}
