/*
 * The library's example: what a caller of RXHDBarCode does, one command a run.
 *
 *   java -cp "target/classes:target/dependency/*" example/Example.java make TEXTFILE FOLDER [PAGES]
 *   java -cp "target/classes:target/dependency/*" example/Example.java read IMAGE...
 *   java -cp "target/classes:target/dependency/*" example/Example.java list
 *   java -cp "target/classes:target/dependency/*" example/Example.java dbread UID
 */
import com.garrara.RXHDBarCode;
import com.garrara.exception.RXHDBException;
import com.garrara.vo.BarCodeVO;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public class Example {

	public static void main(String[] args) throws Exception {
		try {
			RXHDBarCode barcode = new RXHDBarCode("example/rxhdbarcode.properties");
			// With no arguments the switch falls to default and prints the commands.
			switch(args.length > 0 ? args[0] : "") {
			case "make":
				String text = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
				// PAGES defaults to 1. A value that is not a number throws NumberFormatException,
				// which the catch below does not take.
				int pages = args.length > 3 ? Integer.parseInt(args[3]) : 1;
				// Maker sizes the image itself; width and height are not used.
				for(String name : barcode.makeFile(text, 0, 0, pages, args[2])) {
					System.out.println(name);
				}
				break;
			case "read":
				// Every argument after the command is an image path, and all of them go to one
				// read.
				System.out.println(barcode.read(Arrays.copyOfRange(args, 1, args.length)));
				break;
			case "list":
				for(BarCodeVO vo : barcode.complateList()) {
					System.out.println(vo.getUID() + "\t" + vo.getTOTAL_PAGE() + "\t" + vo.getCOMPLATE_YN() + "\t" + vo.getCOMPLATE_DT());
				}
				break;
			case "dbread":
				System.out.println(barcode.dbRead(args[1]));
				break;
			default:
				System.out.println("commands: make TEXTFILE FOLDER [PAGES] | read IMAGE... | list | dbread UID");
			}
		} catch(RXHDBException e) {
			// Library errors print their code and message and exit with status 1. Other exceptions
			// leave main.
			System.out.println(e.getCode() + ": " + e.getMessage());
			System.exit(1);
		}
	}
}
