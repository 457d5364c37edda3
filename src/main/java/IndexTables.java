/**
 * Fixed indices 0 to 16 in groups; each value appears only once.
 */
public class IndexTables {
    
    public static int[] firstGroup = {0, 1};
    public static int[] secondGroup = {2, 3};
    public static int[] thirdGroup = {4, 5, 6};
    public static int[] fourthGroup = {7, 8, 9};

    public static int tenIndex = 10;

    public static int elevenIndex = 11;

    public static int[] fifthGroup = {12, 13, 14};
    public static int fifteenIndex = 15;
    public static int sixteenIndex = 16;
 
}
